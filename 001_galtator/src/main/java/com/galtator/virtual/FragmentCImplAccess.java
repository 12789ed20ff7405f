package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.FragmentCImpl. */
public final class FragmentCImplAccess {
}
