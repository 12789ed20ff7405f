package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ViewWithFragmentCImpl. */
public final class ViewWithFragmentCImplAccess {
}
