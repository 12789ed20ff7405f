package com.galtator.model;

parcelable VmConfig;
