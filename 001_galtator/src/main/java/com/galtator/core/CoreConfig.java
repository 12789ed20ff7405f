package com.galtator.core;

/** Engine-wide switches of this process. */
public class CoreConfig {
    public static volatile boolean cameraEnabled;

    public static boolean isCameraEnabled() {
        return cameraEnabled;
    }
}
