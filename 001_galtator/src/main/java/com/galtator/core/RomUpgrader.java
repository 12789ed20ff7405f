/*
 * Replaces the guest ROM of the VM selected by vmIndex and keeps the RomInfo stored in VmDataStore
 * for that VM in step. upgradeRom checks a new package's guestOSInfo entry against the stored info
 * and has the engine perform the upgrade; importRom extracts a ROM archive into the VM directory
 * and reads guest info from there. In both, the store is written only after the files have
 * changed.
 */
package com.galtator.core;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.galtator.env.EnvPaths;
import com.galtator.exception.VmosException;
import com.galtator.model.RomInfo;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.AssetCopyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RomUpgrader {

    public final int vmIndex;

    public RomUpgrader(int vmIndex) {
        this.vmIndex = vmIndex;
    }

    public RomInfo upgradeRom(String romFile, int splitSize,
                              boolean forceUpgrade, AssetCopyUtil.ProgressListener listener) throws Exception {
        File file = new File(romFile);
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + romFile + "' does not exist");
        }

        Context context = AppContext2.getContext();
        // The new package's info comes from the archive's guestOSInfo entry.
        RomInfo romInfo = RomInfo.getRomInfoFromGuestOsInfo(AssetCopyUtil.readEntry(context, romFile, "guestOSInfo"));
        RomInfo currentRomInfo = VmDataStore.getRomInfo(vmIndex);

        if (romInfo == null) {
            throw new IOException("升级包信息异常");
        }

        if (currentRomInfo == null) {
            throw new IOException("当前rom信息异常");
        }

        // 当前引擎版本为 22004
        int minEngineVersion = romInfo.getMinEngineVersion();
        // A package whose minimum engine version is 22005 or more fails with error code 10004.
        if (minEngineVersion > 22004) {
            throw new VmosException(10004, "引擎版本过低，当前22004，最低需要" + minEngineVersion);
        }

        // Equal versions are refused as well, e.g. 5 over 5; forceUpgrade skips this check and so
        // also allows downgrades.
        if (!forceUpgrade && romInfo.getRomVersion() <= currentRomInfo.getRomVersion()) {
            throw new IOException("不能降级 " + romInfo.getRomVersion() + " <= " + currentRomInfo.getRomVersion());
        }
        // The engine is created from the current RomInfo; the new one is recorded only after the
        // upgrade succeeds.
        if (!VmosEngineFactory.create(context, vmIndex, currentRomInfo, null, null, false)
                .upgrade(context, romFile, splitSize, listener)) {
            throw new VmosException("升级失败");
        }

        // If this write fails the files are already upgraded while the store still holds the old
        // info.
        if (!VmDataStore.setRomInfo(vmIndex, romInfo)) {
            throw new SQLiteException("update romInfo failure");
        }
        return romInfo;
    }

    public RomInfo importRom(final String filepath, AssetCopyUtil.ProgressListener listener) throws Exception {
        if (TextUtils.isEmpty(filepath)) {
            throw new FileNotFoundException("filepath is null");
        }

        File file = new File(filepath);
        // Zero-length files are rejected as well as missing ones.
        if (!file.exists() || file.length() <= 0) {
            throw new FileNotFoundException(String.format("%s (file does not exist)", filepath));
        }
        Context context = AppContext2.getContext();

        final String vmRootPath = EnvPaths.getVmDir(vmIndex).getAbsolutePath();
        AssetCopyUtil.extractRom(context, file.getAbsolutePath(), vmRootPath, listener);

        RomInfo romInfo = RomInfo.getRomInfoFromGuestOsInfo(EnvPaths.guestOsInfo(vmIndex));
        if (romInfo == null) {
            throw new IOException("rom信息异常");
        }
        // Fallback when guest info has no ABIs: system/bin/linker64 in the extracted tree gives
        // arm,arm64, otherwise arm; nsdk is forced false only on this path.
        if (TextUtils.isEmpty(romInfo.getSupportAbis())) {
            if (new File(vmRootPath, "system/bin/linker64").exists()) {
                romInfo.setSupportAbis("arm,arm64");
            } else {
                romInfo.setSupportAbis("arm");
            }
            romInfo.setNsdk(false);
        }

        if (!VmDataStore.setRomInfo(vmIndex, romInfo)) {
            throw new SQLiteException("update romInfo failure");
        }

        // Only a source located at the base directory's rootfs file is deleted after import; any
        // other file is left in place.
        if (file.getAbsolutePath().equals(new File(EnvPaths.getBaseDir(), "rootfs").getAbsolutePath())) {
            file.delete();
        }

        VmosEngineFactory.create(context, vmIndex, romInfo, null, null, false).setStatus(vmIndex);
        return romInfo;
    }

}
