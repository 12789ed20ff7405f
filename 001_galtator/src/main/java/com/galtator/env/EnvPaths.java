package com.galtator.env;

import com.galtator.sdk.AppContext2;
import com.galtator.utils.FileUtils;

import java.io.File;

/**
 * Where each VM lives on the host: everything sits under the app's data directory, one folder
 * per VM ("vm" + id) holding the guest root file system (rootfs) and the host-side folders.
 */
public class EnvPaths {

    /** The app's data folder: the engine service's sockets live under it too (osimg/socket/). */
    public static String getBaseDir() {
        return AppContext2.getContext().getApplicationInfo().dataDir;
    }

    public static String getVmKey(int vmId) {
        return "vm" + vmId;
    }

    private static File vmHome(int vmId) {
        return new File(getBaseDir(), getVmKey(vmId));
    }

    /** The guest's root file system. */
    public static File getVmDir(int vmId) {
        return new File(vmHome(vmId), "rootfs");
    }

    public static String getRomDir(int vmId) {
        return getVmDir(vmId).getAbsolutePath();
    }

    public static File getVmDataDir(int vmId) {
        return new File(vmHome(vmId), "data");
    }

    public static File getVmConfigDir(int vmId) {
        return new File(vmHome(vmId), "config");
    }

    public static File getVmLogDir(int vmId) {
        return new File(vmHome(vmId), "log");
    }

    public static File getVmCacheDir(int vmId) {
        return new File(vmHome(vmId), "cache");
    }

    public static File getVmTempDir(int vmId) {
        return new File(vmHome(vmId), "tmp");
    }

    public static File getVmImageDir(int vmId) {
        return new File(vmHome(vmId), "image");
    }

    public static File getImageFile(int vmId) {
        return new File(getVmImageDir(vmId), "system.img");
    }

    public static File getMountDir(int vmId) {
        return new File(vmHome(vmId), "mnt");
    }

    public static File getWorkDir(int vmId) {
        return new File(vmHome(vmId), "work");
    }

    public static File getVmHalDir(int vmId) {
        return new File(vmHome(vmId), "hal");
    }

    public static File getBackupDir(int vmId) {
        return new File(vmHome(vmId), "backup");
    }

    public static File getManifestFile(int vmId) {
        return new File(getBackupDir(vmId), "manifest.json");
    }

    public static File getWallConfigFile(int vmId) {
        return new File(getVmConfigDir(vmId), "unpack_config.json");
    }

    public static File statisticsDir(int vmId) {
        return getVmLogDir(vmId);
    }

    public static String prefsName(int vmId) {
        return "boot_time_" + getVmKey(vmId);
    }

    /** The guestOSInfo file of the installed ROM, or null. */
    public static String guestOsInfo(int vmId) {
        return FileUtils.readText(new File(getVmDir(vmId), "guestOSInfo"));
    }

    /** Host libraries shared by every VM: the prelinkers, which the engine reads from here (vmb/). */
    public static File getLibDir() {
        return new File(getBaseDir(), "vmb");
    }

    public static File getCacheDir() {
        return new File(getBaseDir(), "cache");
    }
}
