package com.galtator.exsocket.sample.engine;

/** Tells a VM's ROM about host-side changes inside the VM, such as a file copied into it. */
public class ExSocketEngine {
    private static final ExSocketEngine INSTANCE = new ExSocketEngine();

    public static ExSocketEngine getInstance() {
        return INSTANCE;
    }

    /** guestPath is the file's path inside the VM; the ROM scans it into its media store. */
    public void notifyFileChanged(int vmId, String guestPath) {
        EngineClient.getInstance().send(vmId, EngineClient.FILE_CHANGED, 0, guestPath);
    }
}
