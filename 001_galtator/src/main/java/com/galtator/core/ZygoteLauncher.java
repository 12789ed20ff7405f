package com.galtator.core;

import android.content.Context;

import com.galtator.core.utils.NativeUtil;
import com.galtator.model.AndroidVersion;

/** Starts the guest's zygote from the host, as the hosts that need it (see VmBootstrap.startVm) require. */
public class ZygoteLauncher {

    public static void launch(Context context, String vmhalDir, String rootDir, boolean is64Bit, AndroidVersion version) {
        if (AndroidVersion.ANDROID_7_1 == version) {
            if (is64Bit) {
                NativeUtil.startzygote_d_64_32(1, vmhalDir, rootDir, 1);
            } else {
                NativeUtil.startzygote_d_71_32(1, vmhalDir, rootDir, 0);
            }
        } else {
            NativeUtil.startzygote_d(1, vmhalDir, rootDir);
        }
    }
}
