/*
 * A bound or started service that builds this process's VM engine once. onBind and onStartCommand
 * both go through getBinder. Its first call records the VM id, wraps a new VmController in a
 * VmEngineBinder and gives that binder to the provider's connectEngine call. Later calls return
 * the same binder whatever id they carry.
 */
package com.galtator.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.galtator.logger.Logger;
import com.galtator.provider.ProviderUris;

/**
 * The engine process of one VM (extra "vm_id"): its VmController, served as IVmEngine, and registered with the
 * server as that VM's engine.
 */
public class VmEngineService extends Service {
    public VmEngineBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // A missing vm_id extra is read as 1.
        return getBinder(intent.getIntExtra("vm_id", 1));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            getBinder(intent.getIntExtra("vm_id", 1));
        }
        // START_NOT_STICKY: if the process is killed, the platform does not restart the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    public synchronized VmEngineBinder getBinder(int vmId) {
        // Synchronized, so a bind and a start that overlap create one controller; the id of the
        // first call is kept.
        if (binder == null) {
            VmIdHolder.setVmId(vmId);
            binder = new VmEngineBinder(new VmController(vmId));
            Bundle extra = new Bundle();
            extra.putInt("vm_id", vmId);
            extra.putBinder("vmos_engine_binder", binder);
            try {
                getContentResolver().call(ProviderUris.getUri(this), "connectEngine", null, extra);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return binder;
    }
}
