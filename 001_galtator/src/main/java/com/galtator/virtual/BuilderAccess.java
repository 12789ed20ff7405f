package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.Builder. */
public final class BuilderAccess {
}
