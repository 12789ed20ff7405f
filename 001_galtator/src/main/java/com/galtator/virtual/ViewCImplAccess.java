package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ViewCImpl. */
public final class ViewCImplAccess {
}
