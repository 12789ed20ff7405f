package com.galtator.model;

parcelable ProcessInfo;
