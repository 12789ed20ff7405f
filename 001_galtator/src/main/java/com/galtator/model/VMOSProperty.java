package com.galtator.model;

/** Keys of the VM properties set through the engine client. */
public class VMOSProperty {
    public static final String KEY_PROP_ADB_PORT = "persist.vmos.adb.port";
}
