package com.galtator.model;

parcelable SimulationCellInfo;
