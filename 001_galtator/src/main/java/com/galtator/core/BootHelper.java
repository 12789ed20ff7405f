package com.galtator.core;

import android.content.Context;

import com.galtator.core.utils.LocationManagerUtil;
import com.galtator.logger.Logger;

/** The host services a booting VM uses (its location source), started with the boot. */
public class BootHelper {
    public int vmIndex = -1;

    public void start(Context context, int vmIndex) {
        this.vmIndex = vmIndex;
        try {
            LocationManagerUtil.getInstance().initializeLocationManager(context);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public void stop(Context context) {
        vmIndex = -1;
    }
}
