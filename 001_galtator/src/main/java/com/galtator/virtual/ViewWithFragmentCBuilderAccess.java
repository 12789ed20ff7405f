package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ViewWithFragmentCBuilder. */
public final class ViewWithFragmentCBuilderAccess {
}
