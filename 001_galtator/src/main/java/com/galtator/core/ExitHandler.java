package com.galtator.core;

import android.os.Bundle;

import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineEvent;
import com.galtator.exsocket.rom.ExRomService;

import java.util.List;

/**
 * One VM's receiver of the engine service's events (registered with SampleEngineManager): when the ROM's agent
 * connects (event 9), the guest has booted and onBoot runs, once. The agent's plug-in actions (15: the helper app's
 * click, a package removed in the VM) go on to the app as the engine's events of their code.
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
        } else if (event.romId == vmIndex && event.command == 15) {
            Bundle bundle = new Bundle();
            bundle.putString(event.code == ExRomService.PACKAGE_REMOVED ? "package_name" : "data", event.result);
            EngineEventDispatcher.sendResult(event.code, bundle);
        }
    }
}
