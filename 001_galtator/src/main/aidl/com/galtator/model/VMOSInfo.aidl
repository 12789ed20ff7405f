package com.galtator.model;

parcelable VMOSInfo;
