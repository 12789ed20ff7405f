/*
 * Reads the host battery's charge percent straight from BatteryManager, without waiting for a
 * broadcast.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.os.BatteryManager;

public class SensorUtil {

    /** The host battery level in percent. */
    public static int getBatteryLevel(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
