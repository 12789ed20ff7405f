package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.SingletonCImpl. */
public final class SingletonCImplAccess {
}
