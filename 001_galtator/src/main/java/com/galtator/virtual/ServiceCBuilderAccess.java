package com.galtator.virtual;

/** Marker type for the synthetic constructor of DaggerAppComponent.ServiceCBuilder. */
public final class ServiceCBuilderAccess {
}
