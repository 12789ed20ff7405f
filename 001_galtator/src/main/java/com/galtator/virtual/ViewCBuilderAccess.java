package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ViewCBuilder. */
public final class ViewCBuilderAccess {
}
