package com.galtator.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** For ROMs without battery penetration support: only the level reaches the VM. */
public class HostBatteryMonitorOld extends HostBatteryMonitor {

    public HostBatteryMonitorOld(int vmIndex) {
        super(vmIndex);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if (level >= 0) {
            write("battery/capacity", level + "\n");
        }
    }
}
