/*
 * Meant for battery broadcasts: each onReceive reads level, charger and status from the intent and
 * rewrites four files under the VM's hal folder. Each write opens a fresh stream, which truncates
 * the file, and a failed write is logged without stopping the rest.
 */
package com.galtator.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the host battery's level, status and charger into the VM's power supply files. */
public class HostBatteryMonitor extends BroadcastReceiver {
    public final int vmIndex;

    public HostBatteryMonitor(int vmIndex) {
        this.vmIndex = vmIndex;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A missing level extra gives -1, and then the capacity file keeps its last value.
        if (level >= 0) {
            write("battery/capacity", level + "\n");
        }
        // Only CHARGING and FULL keep their meaning; NOT_CHARGING, UNKNOWN and any other status
        // are written as Discharging.
        write("battery/status", (status == BatteryManager.BATTERY_STATUS_CHARGING ? "Charging"
                : status == BatteryManager.BATTERY_STATUS_FULL ? "Full" : "Discharging") + "\n");
        // Wireless charging counts as neither source. For example, plugged = 2 (USB) writes 0 to
        // dc/online and 1 to usb/online.
        write("dc/online", (plugged == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0) + "\n");
        write("usb/online", (plugged == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0) + "\n");
    }

    public final void write(String name, String value) {
        // For vmIndex 1 and name battery/capacity this is
        // <dataDir>/vm1/hal/vmhal/power_supply/battery/capacity.
        File file = new File(EnvPaths.getVmHalDir(vmIndex), "vmhal/power_supply/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes());
        } catch (IOException e) {
            Logger.warn(e);
        }
    }
}
