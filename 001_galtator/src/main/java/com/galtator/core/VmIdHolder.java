package com.galtator.core;

/** The VM this engine process runs (one per process). */
public class VmIdHolder {
    public static volatile int vmId = -1;

    public static int getVmId() {
        return vmId;
    }

    public static void setVmId(int id) {
        vmId = id;
    }
}
