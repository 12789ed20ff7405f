package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ServiceCImpl. */
public final class ServiceCImplAccess {
}
