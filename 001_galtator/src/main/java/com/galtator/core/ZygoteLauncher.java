package com.galtator.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.galtator.core.hwservice.HWService1;
import com.galtator.model.AndroidVersion;

/**
 * Starts the guest's zygote from the host, as the hosts that need it (see VmBootstrap.startVm) require: in VM 1's
 * HW service, a foreground service, with the extras HWBaseService reads (engine 7 for an Android 7.1 guest, whose
 * zygote is 64/32 or 32-bit, 5 for the others).
 */
public class ZygoteLauncher {

    public static void launch(Context context, String vmhalDir, String rootDir, boolean is64Bit, AndroidVersion version) {
        ContextCompat.startForegroundService(context, new Intent(context, HWService1.class)
                .putExtra("engine", AndroidVersion.ANDROID_7_1 == version ? 7 : 5)
                .putExtra("dataDir", vmhalDir)
                .putExtra("romRootDir", rootDir)
                .putExtra("is64bit", is64Bit)
                .putExtra("isZygote64", 1));
    }
}
