package com.galtator.sdk.listeners;

import com.galtator.sdk.VmEngineClient;

/** Called on the main thread when a VM's screen surface is ready (event 1006). */
public interface SurfacePreparedListener {
    void onSurfacePrepared(int vmId, VmEngineClient client);
}
