package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ViewModelCImpl. */
public final class ViewModelCImplAccess {
}
