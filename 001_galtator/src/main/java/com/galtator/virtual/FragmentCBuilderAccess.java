package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.FragmentCBuilder. */
public final class FragmentCBuilderAccess {
}
