package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ViewModelCBuilder. */
public final class ViewModelCBuilderAccess {
}
