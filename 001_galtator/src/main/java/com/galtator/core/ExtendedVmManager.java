package com.galtator.core;

/** An engine that takes the feature options VmController.setFeatureFlags reads from a list. */
public interface ExtendedVmManager {
    void applyOptions(boolean first, boolean second, boolean third);
}
