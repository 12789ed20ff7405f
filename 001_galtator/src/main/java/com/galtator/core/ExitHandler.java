package com.galtator.core;

import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineEvent;

import java.util.List;

/**
 * One VM's receiver of the engine service's events (registered with SampleEngineManager): when the ROM's agent
 * connects (event 9), the guest has booted and onBoot runs, once.
 */
public class ExitHandler extends EngineDataCallback.EngineDataCallbackStub {
    public final int vmIndex;
    public final Runnable onBoot;
    public boolean booted;

    public ExitHandler(int vmIndex, Runnable onBoot) {
        this.vmIndex = vmIndex;
        this.onBoot = onBoot;
    }

    @Override
    public void onDataReceived(int sessionHashCode, int data, int what, List list) {
    }

    @Override
    public synchronized void onResult(EngineEvent event) {
        if (event.romId == vmIndex && event.command == 9 && !booted) {
            booted = true;
            onBoot.run();
        }
    }
}
