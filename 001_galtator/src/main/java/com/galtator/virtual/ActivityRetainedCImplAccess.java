package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ActivityRetainedCImpl. */
public final class ActivityRetainedCImplAccess {
}
