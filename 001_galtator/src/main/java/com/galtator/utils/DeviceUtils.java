package com.galtator.utils;

import android.os.Build;
import android.os.StatFs;

import com.galtator.sdk.AppContext2;

/** What the host device offers the VM: free storage and CPU architecture. */
public class DeviceUtils {
    /** Free bytes where the VMs are stored. */
    public static long getAvailableStorage() {
        return new StatFs(AppContext2.getContext().getFilesDir().getAbsolutePath()).getAvailableBytes();
    }

    /** The ROMs are ARM builds: a host without an ARM ABI can't run them. */
    public static boolean isArchUnsupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSupport64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
