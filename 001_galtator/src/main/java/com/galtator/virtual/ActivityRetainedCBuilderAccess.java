package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ActivityRetainedCBuilder. */
public final class ActivityRetainedCBuilderAccess {
}
