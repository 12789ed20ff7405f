package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ActivityCBuilder. */
public final class ActivityCBuilderAccess {
}
