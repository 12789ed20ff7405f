package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ActivityCImpl. */
public final class ActivityCImplAccess {
}
