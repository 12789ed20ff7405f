package com.galtator.model;

/** The Android release a ROM carries: its version value and SDK level. */
public enum AndroidVersion {
    ANDROID_4_4(44, 19),
    ANDROID_5_1(51, 22),
    ANDROID_7_1(71, 25),
    ANDROID_9_0(90, 28);

    private final int value;
    private final int sdkInt;

    AndroidVersion(int value, int sdkInt) {
        this.value = value;
        this.sdkInt = sdkInt;
    }

    public int getValue() {
        return value;
    }

    public int getSdkInt() {
        return sdkInt;
    }
}
