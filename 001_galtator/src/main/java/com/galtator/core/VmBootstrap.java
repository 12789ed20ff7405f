/*
 * Builds, patches and boots a guest Android root filesystem stored in the app's own storage, then
 * forwards input, files and app installs into it. The usual path is unpackRom, which copies assets
 * into the VM directory or a backup directory and then runs applyUnpackConfig or restoreBackup.
 * After that, patchRom swaps library and binary variants to suit the host, prepareEnvironment
 * installs support files, and startVm writes guest configuration, rebuilds the socket, proc and
 * fake power-supply trees, places the linkers, builds the init command line, starts native helper
 * threads and runs init. All methods read the context, vmId, romInfo, envInfo and vmosPropertyInfo
 * held by the base class. The exitCode field makes sure only the first failure reaches the
 * listener.
 */
package com.galtator.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.GeneralUtil;
import com.galtator.core.utils.GsonUtilCore;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.SensorUtil;
import com.galtator.core.utils.VMTools;
import com.galtator.env.EnvPaths;
import com.galtator.exception.VmosException;
import com.galtator.exsocket.sample.engine.ExSocketEngine;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.model.LauncherConfig;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.concurrent.BootFuture;
import com.galtator.concurrent.BootFutures;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileUtils;
import com.galtator.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Concrete manager for one VM instance; every path it touches is derived from the inherited vmId
 * through EnvPaths, so two instances with different ids work on separate directory trees.
 */
public class VmBootstrap extends VmManagerBase {

    /**
     * Applies a backup that unpackRom placed in the backup directory: a JSON manifest lists paths,
     * relative to both the backup and VM roots, to copy in, to delete and to restore. Returns
     * false at the first failed copy and leaves the backup and manifest on disk; otherwise removes
     * both and returns true.
     */
    public boolean         restoreBackup() {
        File vmDir = EnvPaths.getVmDir(vmId);
        File manifestFile = EnvPaths.getManifestFile(vmId);
        // When the parse gives null, the whole copy, delete and restore phase is skipped, yet the
        // backup and manifest are still removed and true is returned.
        FileManifest manifest = JsonUtils.fromJson(FileUtils.readText(manifestFile), FileManifest.class);
        File backupDir = EnvPaths.getBackupDir(vmId);
        if (manifest != null) {
            if (manifest.getCopyFiles() != null) {
                String[] copyFiles;
                int length = (copyFiles = manifest.getCopyFiles()).length;
                for (int index = 0; index < length; index++) {
                    String path = copyFiles[index];
                    // Each entry maps the same relative path under both roots, e.g.
                    // "system/lib/a.so" copies backupDir/system/lib/a.so onto
                    // vmDir/system/lib/a.so.
                    if (!FileUtils.copyFileChecked(new File(backupDir, path), new File(vmDir, path))) {
                        // Files copied before the failure stay in place; nothing is rolled back.
                        return false;
                    }

                }

            }
            // Deletions run after copyFiles and before restoreFiles, so a path listed under both
            // delete and restore ends up holding the restored copy. File.delete removes only plain
            // files or empty directories, and its result is not checked.
            if (manifest.getDeleteFiles() != null) {
                String[] deleteFiles;
                int length = (deleteFiles = manifest.getDeleteFiles()).length;
                for (int index = 0; index < length; index++) {
                    String path = deleteFiles[index];
                    (new File(vmDir, path)).delete();
                }

            }
            // Same copy rule as copyFiles, run last so these entries win over anything deleted
            // above.
            if (manifest.getRestoreFiles() != null) {
                String[] restoreFiles;
                int length2 = (restoreFiles = manifest.getRestoreFiles()).length;
                for (int index = 0; index < length2; index++) {
                    String path = restoreFiles[index];
                    if (!FileUtils.copyFileChecked(new File(backupDir, path), new File(vmDir, path))) {
                        return false;
                    }

                }

            }
        }
        // Reached only when every listed copy succeeded or there was no manifest; after this a
        // later call finds no manifest and does nothing but return true.
        FileUtils.deleteQuietly(backupDir);
        FileUtils.deleteQuietly(manifestFile);
        return true;
    }

    /**
     * Post-unpack step for a fresh ROM: reads an optional JSON config from the VM directory and
     * applies its three lists against the VM root. A missing config returns true straight away.
     * The config file is deleted whether applying it succeeded or failed.
     */
    public boolean         applyUnpackConfig() {
        File configFile = EnvPaths.getWallConfigFile(vmId);
        File vmDir = EnvPaths.getVmDir(vmId);
        if (!configFile.exists()) {
            return true;
        }
        // Holds the outcome so the config deletion below can run on both the success and the
        // failure path before it is returned.
        boolean flag;
        try {
            WallConfig wallConfig = GsonUtilCore.fromJson(configFile, WallConfig.class);
            if (wallConfig != null) {
                // Names are removed with plain File.delete, which leaves non-empty directories in
                // place, while labels go through deleteQuietly.
                if (wallConfig.getNames() != null) {
                    String[] names;
                    int length = (names = wallConfig.getNames()).length;
                    for (int index = 0; index < length; index++) {
                        String name = names[index];
                        (new File(vmDir, name)).delete();
                    }

                }
                if (wallConfig.getLabels() != null) {
                    String[] labels;
                    int length1 = (labels = wallConfig.getLabels()).length;
                    for (int index1 = 0; index1 < length1; index1++) {
                        String label = labels[index1];
                        FileUtils.deleteQuietly(new File(vmDir, label));
                    }

                }
                // Each entry's pkg is a path relative to the VM root; its clz and action are
                // handed on to writeManifestEntry.
                if (wallConfig.getEntries() != null) {
                    WallConfig.Entry[] entries;
                    int length2 = (entries = wallConfig.getEntries()).length;
                    for (int index2 = 0; index2 < length2; index2++) {
                        WallConfig.Entry entry = entries[index2];
                        FileUtils.writeManifestEntry(new File(vmDir, entry.getPkg()), entry.getClz(), entry.getAction());
                    }

                }
            }
            flag = true;
        } catch (Exception exception) {
            // An exception from any entry stops the remaining entries; deletions already done are
            // not undone, and the method reports false.
            Logger.logError(exception);
            flag = false;
        }
        // Deleting the config even after a failure means a broken config is not tried again on the
        // next unpack.
        FileUtils.deleteQuietly(configFile);

        return flag;
    }

    /**
     * Writes everything the guest reads at boot under basePath: build props and system config
     * through the base class, then small files under data/misc and data/property. Every
     * property-style file goes through writeConfigFile, where a null value deletes the file, so an
     * option left unset leaves no stale file from an earlier boot.
     */
    @Override
    public void            writeEnvConfig(String basePath, int vmid, VMOSEnvInfo envInfo, VMOSPropertyInfo vmosPropertyInfo) {
        writeBuildProps(basePath, envInfo);
        writeSystemConfig(basePath, vmid, envInfo, vmosPropertyInfo);
        // The Properties object has no entries, so info.txt ends up holding only the header that
        // Properties.store writes.
        Properties properties = new Properties();
        try {
            // A failure in this block is printed and the rest of the configuration is still
            // written.
            FileUtils.clearDir(new File(basePath, "data/misc/netinfo"));
            FileOutputStream fileOutputStream = new FileOutputStream(new File(basePath, "data/misc/netinfo/info.txt"));
            properties.store(fileOutputStream, null);
            fileOutputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            // Builds {"appPackageNames":[...]} while skipping null and empty names; e.g. ["a", "",
            // null, "b"] becomes {"appPackageNames":["a","b"]}. A null list leaves blacklistJson
            // null, so forb_ins.txt is deleted.
            List<String> packageNameList = vmosPropertyInfo.getPackageNameBlacklist();
            String blacklistJson = null;
            if (packageNameList != null) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int index = 0; index < packageNameList.size(); index++) {
                    String packageName = packageNameList.get(index);
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }
                    jsonArray.put(packageName);
                }
                jsonObject.put("appPackageNames", jsonArray);
                blacklistJson = jsonObject.toString();
            }
            // Passed with asJson false because the text is already JSON. With File(File, String),
            // a child that starts with "/" still resolves under basePath on Android.
            writeConfigFile(new File(basePath, "/data/misc/pkgs/forb_ins.txt"), blacklistJson, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whitelist list itself is serialized by writeConfigFile; a null whitelist removes
        // permit_ins.txt.
        writeConfigFile(new File(basePath, "/data/misc/pkgs/permit_ins.txt"), vmosPropertyInfo.getPackageNameWhitelist(), true);
        // Each property file holds a single plain-text value: "5666" or "0" for the adb port, "1"
        // or "0" for each of the three toggles below.
        writeConfigFile(new File(basePath, "/data/property/persist.adb.tcp.port"), vmosPropertyInfo.isEnableAdb() ? "5666" : "0", false);
        writeConfigFile(new File(basePath, "/data/property/persist.clip.enable"), vmosPropertyInfo.isEnableClipboardPenetrate() ? "1" : "0", false);
        writeConfigFile(new File(basePath, "/data/property/persist.noti.enable"), vmosPropertyInfo.isEnableNotificationPenetrate() ? "1" : "0", false);
        writeConfigFile(new File(basePath, "/data/property/persist.root.enable"), vmosPropertyInfo.isEnableRoot() ? "1" : "0", false);
        LauncherConfig launcherConfig = vmosPropertyInfo.getLauncherConfig();
        List<String> launchList = null;
        // When launcherConfig is null, both filter lists stay null, so pkg_filter.txt and
        // class_filter.txt are both deleted.
        if (launcherConfig == null) {
        } else {
            launchList = launcherConfig.getLauncherPackageFilterList();
        }
        writeConfigFile(new File(basePath, "/data/misc/pkgs/pkg_filter.txt"), launchList, true);
        List<String> classList = null;
        if (launcherConfig != null) {
            classList = launcherConfig.getLauncherClassFilterList();
        }
        writeConfigFile(new File(basePath, "/data/misc/pkgs/class_filter.txt"), classList, true);
        // Applied only when the static ENABLED flag is set, after all other config files exist.
        if (VmosIfwConfig.ENABLED) {
            VmosIfwConfig.applyDefaults(context, vmid);
        }
    }

    /**
     * Boots the VM in a fixed order: config, directory reset, battery files, sockets and links,
     * proc cleanup, linkers, init command, zygote (some hosts only), native helper threads,
     * environment check, init, then VMTools setup. Only IOException is caught here, giving -1; the
     * environment-check Exception and other exceptions pass to the caller.
     */
    @Override
    public int             startVm(VMOSEngineEventCallback callback) throws Exception {
        try {
            // The host app's target SDK, not the device SDK, decides between copying and
            // symlinking the linkers and whether the prelinker patch runs. Device SDK_INT decides
            // the init flag and the zygote start.
            int sdkVersion = context.getApplicationInfo().targetSdkVersion;
            boolean isSupport64bit = romInfo.isSupport64bit();
            AndroidVersion androidVersion = romInfo.getAndroidVersion();
            final String rootfileDir = EnvPaths.getVmDir(vmId).getAbsolutePath();
            final String baseDir = EnvPaths.getBaseDir();
            // Config is written into the VM root before the hal directory is reset, so clearing
            // the hal directory below does not touch it.
            writeEnvConfig(rootfileDir, vmId, envInfo, vmosPropertyInfo);
            File vmhalfile = EnvPaths.getVmHalDir(vmId);
            final String vmhalPath = vmhalfile.getAbsolutePath();
            // Failure to clear the cache directory is ignored so boot still goes ahead.
            try {
                FileUtils.clearDir(EnvPaths.getCacheDir());
            } catch (IOException e) {
                // ignored
            }
            try {
                FileUtils.clearDir(vmhalfile);
            } catch (IOException e) {
                // ignored
            }
            // Removes endpoints left by an earlier run so the native servers started below can
            // create them again.
            FileUtils.deleteQuietly(new File(vmhalPath, "/start"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/zygote"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/zygote64"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/zygote32"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/zygote_mgr"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/rfopengles22501"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/rfserver"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/rftouch22801"));
            FileUtils.deleteQuietly(new File(vmhalPath, "/rfaudio"));
            FileUtils.deleteQuietly(new File(rootfileDir, "dev/socket/bcs"));
            FileUtils.deleteQuietly(new File(rootfileDir, "dev/socket/bis"));
            FileUtils.deleteQuietly(new File(rootfileDir, "dev/socket/bhs"));
            // Either the host's live battery level or the configured custom level; e.g. 57 is
            // written below as "57\n" into battery/capacity.
            int capacity = 0;
            if (vmosPropertyInfo.isEnableBatteryStatusPenetrate()) {
                capacity = SensorUtil.getBatteryLevel(context);
            } else {
                capacity = vmosPropertyInfo.getCustomBatteryLevel();
            }
            // One try covers all filesystem setup: the first failure skips the rest of this block,
            // is logged, and boot carries on with whatever was set up so far.
            try {
                FileUtils.clearDir(new File(rootfileDir, "dev/socket"));
                FileUtils.clearDir(new File(rootfileDir, "dev/myproc"));
                FileUtils.clearDir(new File(rootfileDir, "data/myproc"));
                FileUtils.recreateDir(new File(rootfileDir, "dev/socket"));
                FileUtils.recreateDir(new File(rootfileDir, "dev/myproc"));
                FileUtils.deleteQuietly(new File(rootfileDir, "dev/__properties__"));
                FileUtils.deleteQuietly(new File(rootfileDir, "dev/__kmsg__"));
                FileUtils.recreateDir(new File(rootfileDir, "data/myproc"));
                // Removes the old storage/self/primary entry so the symlink made further down can
                // be created in its place.
                NativeUtil.unlink(new File(rootfileDir, "storage/self/primary").getPath());
                NativeUtil.chmodTraverse(new File(rootfileDir, "dev").getAbsolutePath(), 511);
                FileUtils.clearDir(new File(vmhalPath, "vmhal"));
                FileUtils.clearDir(new File(vmhalPath, "vmhal/power_supply"));
                FileUtils.clearDir(new File(vmhalPath, "vmhal/power_supply/battery"));
                FileUtils.clearDir(new File(vmhalPath, "vmhal/power_supply/dc"));
                FileUtils.clearDir(new File(vmhalPath, "vmhal/power_supply/usb"));
                FileUtils.clearDir(new File(vmhalPath, "log"));
                // Builds a fake power_supply tree: capacity and type get text, while temp,
                // voltage_now, status and the online files are created empty. Status is set to
                // "Full\n" only after the init command returns.
                File oFile = new File(vmhalPath, "vmhal/power_supply/battery/capacity");
                oFile.createNewFile();
                FileUtils.writeText(oFile, capacity + "\n");

                oFile = new File(vmhalPath, "vmhal/power_supply/battery/type");
                oFile.createNewFile();
                FileUtils.writeText(oFile, "Battery" + "\n");
                oFile = new File(vmhalPath, "/vmhal/power_supply/battery/temp");
                oFile.createNewFile();
                oFile = new File(vmhalPath, "/vmhal/power_supply/battery/voltage_now");
                oFile.createNewFile();
                oFile = new File(vmhalPath, "/vmhal/power_supply/battery/status");
                oFile.createNewFile();
                oFile = new File(vmhalPath, "vmhal/power_supply/dc/type");
                oFile.createNewFile();
                FileUtils.writeText(oFile, "Mains");
                oFile = new File(vmhalPath, "/vmhal/power_supply/dc/online");
                oFile.createNewFile();
                oFile = new File(vmhalPath, "/vmhal/power_supply/usb/type");
                oFile.createNewFile();
                oFile = new File(vmhalPath, "/vmhal/power_supply/usb/online");
                oFile.createNewFile();
                // Exposes the hal directory inside the guest as dev/socket/socket; the next two
                // links are created through that link and so land inside the hal directory itself.
                NativeUtil.symlink(vmhalPath, new File(rootfileDir, "dev/socket/socket").getAbsolutePath());
                NativeUtil.symlink(new File(baseDir, "osimg/socket/ex_engine").getAbsolutePath(), new File(rootfileDir, "dev/socket/socket/ex_engine").getAbsolutePath());
                NativeUtil.symlink(new File(baseDir, "osimg/socket/ex_plugin").getAbsolutePath(), new File(rootfileDir, "dev/socket/socket/ex_plugin").getAbsolutePath());
                File emulatedDir = new File(rootfileDir, "storage/emulated/0");
                if (!emulatedDir.exists()) {
                    emulatedDir.mkdirs();
                }
                NativeUtil.symlink(emulatedDir.getAbsolutePath(), new File(rootfileDir, "storage/self/primary").getAbsolutePath());
                // Keeps the previous run's log as a .bak copy before the new boot writes a fresh
                // one.
                oFile = new File(vmhalPath, "/log/__my_logcat__");
                if (oFile.exists()) FileUtils.moveFile(oFile, new File(vmhalPath, "/log/__my_logcat__.bak"));
                // Rebuilds the guest's proc directory before init starts; the old contents are
                // deleted in the background.
                cleanProcMaps(rootfileDir);
                oFile = new File(rootfileDir, "system/bin/initlinker32");
                File linker64 = new File(rootfileDir, "system/bin/initlinker64");
                FileUtils.deleteQuietly(oFile);
                FileUtils.deleteQuietly(linker64);
                // Host linkers come from the app's native library directory, named by the ROM's
                // linker base name plus "32.so" or "64.so". The 64-bit one is placed only when the
                // ROM supports 64-bit.
                String libDir = context.getApplicationInfo().nativeLibraryDir;
                File hostLinker32 = new File(libDir, this.romInfo.getVMOSSolutionTag().getLinkerBaseName() + "32.so");
                File hostLinker64 = new File(libDir, this.romInfo.getVMOSSolutionTag().getLinkerBaseName() + "64.so");
                // Target SDK below Q gets real copies inside the guest root; Q and above get
                // symlinks to the files in the native library directory.
                if (sdkVersion < Build.VERSION_CODES.Q) {
                    FileUtils.copyFile(hostLinker32, oFile);
                    if (isSupport64bit) FileUtils.copyFile(hostLinker64, linker64);
                } else {
                    NativeUtil.symlink(hostLinker32.getAbsolutePath(), oFile.getAbsolutePath());
                    if (isSupport64bit) NativeUtil.symlink(hostLinker64.getAbsolutePath(), linker64.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logFormatted("环境初始化失败：%s", e.getMessage());
            }
            // Patches both guest linker paths with the prelinkers from baseDir/vmb when the target
            // SDK is P or lower; the 64-bit call runs even for a 32-bit-only ROM.
            if (sdkVersion <= Build.VERSION_CODES.P) {
                Logger.debug("rpllk initlinker");
                NativeUtil.rpllk(new File(rootfileDir, "system/bin/initlinker32").getAbsolutePath(), new File(baseDir, "vmb/libprelinker32.so").getAbsolutePath());
                NativeUtil.rpllk(new File(rootfileDir, "system/bin/initlinker64").getAbsolutePath(), new File(baseDir, "vmb/libprelinker64.so").getAbsolutePath());
            }
            NativeUtil.setenvnames(romInfo.isNsdk());
            // A key computed natively from four host system properties; it is passed to init as
            // one of its arguments.
            String key = NativeUtil.getgrallockeys(GeneralUtil.getSystemProperty("ro.hardware", ""), GeneralUtil.getSystemProperty("ro.product.board", ""), GeneralUtil.getSystemProperty("ro.board.platform", ""), GeneralUtil.getSystemProperty("ro.arch", ""));
            int grallocVersion = NativeUtil.check_gralloc_version();
            envInfo.getImei();
            String mac = envInfo.getMac();
            String serialno = envInfo.getSerialno();
            int displayWidth = envInfo.getDisplayWidth();
            int displayHeight = envInfo.getDisplayHeight();
            int displayDensity = envInfo.getDisplayDpi();
            // True when the host brand, lowercased, equals either of the two brand strings
            // checked; this drives the init flag and the zygote start path below.
            final boolean isHw = Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor");
            String cmd = null;
            // Builds one newline-terminated line: init path, width, height, dpi, brand flag, mac,
            // serial, key, gralloc version, root dir, guest SDK. For example, a 1080x1920 display
            // at 480 dpi on a device running P or later gives "<root>/init 1080 1920 480 0 <mac>
            // ...". The brand flag can only be 1 below P.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                cmd = new File(rootfileDir, "init").getAbsolutePath() + " " + displayWidth + " " + displayHeight + " " + displayDensity + " " + (isHw ? 1 : 0) + " " + mac + " " + serialno + " " + key + " " + grallocVersion + " " + rootfileDir + " " + androidVersion.getSdkInt() + "\n";
            } else {
                cmd = new File(rootfileDir, "init").getAbsolutePath() + " " + displayWidth + " " + displayHeight + " " + displayDensity + " " + 0 + " " + mac + " " + serialno + " " + key + " " + grallocVersion + " " + rootfileDir + " " + androidVersion.getSdkInt() + "\n";
            }
            // The same command is saved as an executable script in the VM root; runInitCommand
            // receives the in-memory string.
            final File file = new File(rootfileDir, "init_shell.sh");
            FileUtils.writeText(file, cmd, "UTF-8");
            file.setExecutable(true);
            // Zygote is started here only on devices below P from one of the two brands. 7.1 with
            // 64-bit support uses the 32/64 starter, 7.1 without it uses the 7.1 32-bit starter,
            // and any other version uses the generic one. The manager and launcher follow each
            // start.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (isHw) {
                    if (androidVersion == AndroidVersion.ANDROID_7_1) {
                        if (isSupport64bit) {
                            NativeUtil.startzygote_32_64(isHw);
                        } else {
                            NativeUtil.startzygote71_32(isHw);
                        }
                    } else {
                        NativeUtil.startzygote(isHw);
                    }
                    NativeUtil.zygote_mgr();
                    ZygoteLauncher.launch(this.context, vmhalPath, rootfileDir, isSupport64bit, androidVersion);
                }
            }
            // The pipe server runs on its own thread so that, however long the native call runs,
            // it does not delay the rest of startVm.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NativeUtil.start_pipe(context.getApplicationInfo().nativeLibraryDir, "qemu_pipe");
                }
            }).start();
            // The ashmem server starts only when both the app's target SDK and the device SDK are
            // Q or higher; its socket lives at hal/ashmem.
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.start_ashmem_server(new File(EnvPaths.getVmHalDir(vmId), "ashmem").getAbsolutePath());
                    }
                }).start();
            //声卡-sound
            CameraManagerUtil.getInstance().setHandler(handler);
            // The camera handler and the static camera flag are set before the audio manager
            // starts, so both are in place when the guest boots.
            CoreConfig.cameraEnabled = vmosPropertyInfo.enableCameraPenetrate;
            NativeAudioManagerUtil.getInstance().initNativeAudioManager(context, audioSink, recorder);
            // Audio playback reads from the rfaudio endpoint in the hal directory; for a 9.0 guest
            // the player is started with an explicit 48000 argument, otherwise with the default
            // call.
            new Thread() {
                @Override
                public void run() {
                    if (AndroidVersion.ANDROID_9_0 == androidVersion) {
                        NativeAudioManagerUtil.startAudioPlayer(new File(vmhalPath, "/rfaudio").getAbsolutePath(), 48000);
                    } else {
                        NativeAudioManagerUtil.startAudioPlayer(new File(vmhalPath, "/rfaudio").getAbsolutePath());
                    }
                }
            }.start();
            // Skipped for 9.0 guests. For others, the native check returns a bit set that
            // buildCheckErrors turns into text, and any non-empty text aborts the boot with a
            // plain Exception. Bits that do not apply to the ROM's ABIs give no text, so boot
            // continues.
            if (AndroidVersion.ANDROID_9_0 != androidVersion) {
                int check = NativeUtil.checkEnvBeforeRunVM(baseDir, EnvPaths.getRomDir(vmId));
                String checkMsg = buildCheckErrors(check);
                if (!TextUtils.isEmpty(checkMsg)) {
                    throw new Exception(checkMsg);
                }
                Log.e("sunlog", "check return " + Integer.toBinaryString(check));
            }
            // The init command runs only after all the setup above, so everything it expects on
            // disk is already in place.
            int result = runInitCommand(cmd, callback);
            // once the init command has run, its result is returned even if the follow-up setup fails
            try {
                int versionValue = androidVersion.getValue();
                Logger.debug("vmtools_init " + versionValue);
                VMTools.vmtools_init(envInfo.getDisplayWidth(), envInfo.getDisplayHeight(), 22501, versionValue);
                // windowReady is set only after vmtools_init; a window resize requested earlier
                // through needWindowResetup is replayed with the stored surface and size.
                windowReady = true;
                if (needWindowResetup) {
                    VMTools.vmtools_resetup_window(windowSurface, 0, 0, windowWidth, windowHeight, windowScale);
                }
                // Marks the battery as full once the guest is up; until now the status file was
                // empty.
                FileUtils.writeText(new File(vmhalPath, "vmhal/power_supply/battery/status"), "Full\n", "UTF-8");
                return result;
            } catch (IOException e) {
                Logger.logError(e);
                return result;
            }

        } catch (IOException e) {
            // Reached for an IOException from the config and directory setup before init; -1 is
            // returned without calling notifyFailure.
            Logger.logError(e);
            return -1;
        }

    }

    /**
     * Always switches the engine state to OFF, but only the first non-zero status is recorded and
     * reported. For example, failWithCode(3) followed by failWithCode(5) gives the listener 3
     * only. A status of 0 is reported yet leaves exitCode at 0, so a later failure is reported
     * too.
     */
    @Override
    public void            notifyFailure(int status, @Nullable Throwable exception) {
        setState(VmosEngine.EngineState.OFF);
        if (exitCode != 0) return;
        exitCode = status;
        if (listener == null) return;
        listener.onError(status, exception);

    }

    /**
     * Uses the vmId parameter, which shadows the field, to pick the root that patchRomFiles
     * rewrites.
     */
    @Override
    public boolean         patchRom(int vmId) throws IOException {
        return patchRomFiles(EnvPaths.getVmDir(vmId).getAbsolutePath());
    }

    /**
     * Installs the guest's extra files for the ROM's version and ABIs, then copies both prelinkers
     * from the app assets into the lib directory and marks them executable. Any failure is only
     * printed, and true is returned in every case.
     */
    @Override
    public boolean         prepareEnvironment() {
        try {
            RomexInstaller.installRomex(context.getApplicationContext(), vmId, romInfo.getAndroidVersion(), romInfo.isSupport64bit(), romInfo.isSupport32bit());
            File targetDir = EnvPaths.getLibDir();
            final File prelinker32 = new File(targetDir, "libprelinker32.so");
            final File prelinker64 = new File(targetDir, "libprelinker64.so");
            Logger.debug("copy assets initlinker");
            FileUtils.copyStream(context.getAssets().open("libprelinker32.so"), prelinker32);
            FileUtils.copyStream(context.getAssets().open("libprelinker64.so"), prelinker64);
            prelinker32.setExecutable(true);
            prelinker64.setExecutable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Type 0 copies a full ROM into the VM directory and applies the unpack config; type 1 copies
     * into the backup directory and applies the backup manifest. Any other type copies nothing and
     * returns false.
     */
    @Override
    public boolean         unpackRom(Context context, String filesPath, int type, AssetCopyUtil.ProgressListener callback) throws IOException {
        boolean flag;
        label0:
        {
            flag = false;

            if (type == 0) {
                AssetCopyUtil.copyAssets(context, filesPath, EnvPaths.getVmDir(vmId).getAbsolutePath(), callback);
                flag = applyUnpackConfig();
                // Leaves the labelled block so the type-1 branch is not tested after a type-0
                // unpack.
                break label0;
            }
            if (type == 1) {
                AssetCopyUtil.copyAssets(context, filesPath, EnvPaths.getBackupDir(vmId).getAbsolutePath(), callback);
                flag = restoreBackup();
            }
        }
        return flag;
    }

    /**
     * Copies a file out of the guest: pathInVm is taken relative to the VM root and copied to the
     * host path with progress reports; any exception returns false.
     */
    @Override
    public boolean         copyFile(String pathInVm, String targetPath, VMOSEngineEventCallback callback) {
        try {
            VmManagerBase.copyWithProgress(new File(EnvPaths.getVmDir(vmId), pathInVm), new File(targetPath), callback);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a host file into the guest, then tells the socket engine which guest path changed and
     * waits 200 ms before returning true. Any exception along the way returns false.
     */
    @Override
    public boolean         copyFileIntoVm(String sourcePath, String pathInVm, VMOSEngineEventCallback callback) {
        try {
            File vmDir = EnvPaths.getVmDir(vmId);
            File target = new File(vmDir, pathInVm);
            VmManagerBase.copyWithProgress(new File(sourcePath), target, callback);
            String guestPath;

            try {
                // Turns the host path into a guest path by removing the VM root, e.g. root /a/vm/1
                // and target /a/vm/1/sdcard/x.txt give "/sdcard/x.txt". Canonical paths resolve
                // symlinks first, and absolute paths are the fallback if that throws.
                guestPath = target.getCanonicalPath().replace(vmDir.getCanonicalPath(), "");
            } catch (Exception e) {
                guestPath = target.getAbsolutePath().replace(vmDir.getAbsolutePath(), "");
            }

            ExSocketEngine.getInstance().notifyFileChanged(vmId, guestPath);
            Thread.sleep(200L);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Installs are de-duplicated by the key "install_app_" plus the APK path. A second request for
     * the same path while one is pending fails with error 10008. Otherwise a future is registered
     * before the engine is asked to install, and its outcome decides success. Every exception is
     * logged and returned as a failed Result rather than thrown.
     */
    @Override
    public Result          installApp(String apkPath, int userId) {
        try {
            if (!BootFutures.hasPending("install_app_" + apkPath)) {
                BootFuture bootFuture = BootFutures.createFuture("install_app_" + apkPath);
                VmController.getEngine().installAppOnVm(vmId, apkPath, null, userId);
                if (bootFuture.isSuccess()) {
                    return Result.succeed();
                }
                throw bootFuture.failure("安装失败");
            }
            throw new VmosException(10008);
        } catch (Exception e) {
            Logger.logThrowable(e);
            return Result.failure(e);
        }
    }

    @Override
    public boolean         injectKeyEvent(int keyCode) {
        // The 64-bit entry point is chosen when the ROM supports 64-bit; any negative native
        // return counts as failure.
        return ((romInfo.isSupport64bit() ? VMTools.vmtools_input_keyevent64(keyCode) : VMTools.vmtools_input_keyevent(keyCode)) >= 0);
    }

    @Override
    public boolean         injectMotionEvent(int index, int action, MotionEvent event, float pressure) {
        // Same ABI choice and negative-means-failure rule as key events, with the pointer index,
        // action and pressure passed through.
        return ((romInfo.isSupport64bit() ? VMTools.vmtools_input_event64(index, action, event, pressure) : VMTools.vmtools_input_event(index, action, event, pressure)) >= 0);
    }

    @Override
    public void            flushFramebuffer() {
        NativeUtil.forceFlushFramebuffer();
    }

    /**
     * Reports a failure without a throwable; only the first non-zero code reaches the listener.
     */
    public final void      failWithCode(int code) {
        notifyFailure(code, null);
    }

    /**
     * Swaps guest binaries and libraries for variants that match the host. The choice depends on
     * the gralloc version, device SDK, brand and ROM ABIs, and on the binder version for
     * 32-bit-only ROMs. It then opens permissions, fixes links and runs the patch script if
     * present. It returns true whenever no exception is thrown.
     */
    public final boolean   patchRomFiles(String rootDir) throws IOException {
        boolean isSupport32bit;
        AndroidVersion androidVersion = this.romInfo.getAndroidVersion();
        isSupport32bit = this.romInfo.isSupport32bit();
        boolean isSupport64bit = this.romInfo.isSupport64bit();
        int grallocVersion = NativeUtil.check_gralloc_version();
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.logFormatted("needExtendArm afterUnpackRom nret " + grallocVersion + ",sdk:" + sdkVersion + ",isSupport32bit:" + isSupport32bit + " isSupport64bit:" + isSupport64bit);
        // Gralloc 2 on a 9.0 guest matches neither this branch nor the gralloc-1 branch, so no UI
        // libraries are swapped; gralloc 1 swaps whatever the guest version.
        if (grallocVersion == 2 && AndroidVersion.ANDROID_9_0 != androidVersion) {
            if ((sdkVersion >= Build.VERSION_CODES.Q)) {
                boolean isHw = false;
                String brand = Build.BRAND;
                isHw = brand.toLowerCase().equals("huawei") || brand.toLowerCase().equals("honor");
                // Only 32-bit-only ROMs on the two matched brands get the "_10" init, adbd and sh;
                // daemonsu is replaced only when its "_10" variant exists.
                if (isHw) {
                    if (!isSupport64bit) {
                        FileUtils.overwriteFile(new File(rootDir, "init_10"), new File(rootDir, "init"));
                        FileUtils.overwriteFile(new File(rootDir, "sbin/adbd_10"), new File(rootDir, "sbin/adbd"));
                        FileUtils.overwriteFile(new File(rootDir, "system/bin/sh_10"), new File(rootDir, "system/bin/sh"));
                        File file = new File(rootDir, "system/xbin/daemonsu_10");
                        if (file.exists())
                            FileUtils.overwriteFile(file, new File(rootDir, "system/xbin/daemonsu"));
                    }
                }

                if (isSupport32bit) {
                    FileUtils.overwriteFile(new File(rootDir, "system/lib/libui10.so"), new File(rootDir, "system/lib/libui.so"));
                    FileUtils.overwriteFile(new File(rootDir, "system/lib/libhostlibui_10.so"), new File(rootDir, "system/lib/libhostlibui.so"));
                }


                if (isSupport64bit) {
                    FileUtils.overwriteFile(new File(rootDir, "system/lib64/libui10.so"), new File(rootDir, "system/lib64/libui.so"));
                    FileUtils.overwriteFile(new File(rootDir, "system/lib64/libhostlibui_10.so"), new File(rootDir, "system/lib64/libhostlibui.so"));
                }

            } else {
                // Devices below Q use the "71" variants of both UI libraries for each ABI the ROM
                // supports.
                if (isSupport32bit) {
                    FileUtils.overwriteFile(new File(rootDir, "system/lib/libhostlibui71.so"), new File(rootDir, "system/lib/libhostlibui.so"));
                    FileUtils.overwriteFile(new File(rootDir, "system/lib/libui71.so"), new File(rootDir, "system/lib/libui.so"));
                }
                if (isSupport64bit) {
                    FileUtils.overwriteFile(new File(rootDir, "system/lib64/libhostlibui71.so"), new File(rootDir, "system/lib64/libhostlibui.so"));
                    FileUtils.overwriteFile(new File(rootDir, "system/lib64/libui71.so"), new File(rootDir, "system/lib64/libui.so"));
                }
            }
        } else if (grallocVersion == 1) {
            // Gralloc 1 pairs the "51" libui with the "71" host UI library, for each supported
            // ABI.
            if (isSupport32bit) {
                FileUtils.overwriteFile(new File(rootDir, "system/lib/libui51.so"), new File(rootDir, "system/lib/libui.so"));
                FileUtils.overwriteFile(new File(rootDir, "system/lib/libhostlibui71.so"), new File(rootDir, "system/lib/libhostlibui.so"));
            }
            if (isSupport64bit) {
                FileUtils.overwriteFile(new File(rootDir, "system/lib64/libui51.so"), new File(rootDir, "system/lib64/libui.so"));
                FileUtils.overwriteFile(new File(rootDir, "system/lib64/libhostlibui71.so"), new File(rootDir, "system/lib64/libhostlibui.so"));
            }

        }
        // For a 32-bit-only ROM with binder version 7, the current binder, servicemanager and
        // healthd are first saved as "_b64" and then replaced by the "_b32" ones; saving first is
        // what makes the swap reversible. Otherwise an existing "_b64" copy is put back, undoing
        // an earlier swap.
        if (!isSupport64bit && NativeUtil.getBdVer() == 7) {
            FileUtils.overwriteFile(new File(rootDir, "system/lib/libbinder.so"), new File(rootDir, "system/lib/libbinder_b64.so"));
            FileUtils.overwriteFile(new File(rootDir, "system/bin/servicemanager"), new File(rootDir, "system/bin/servicemanager_b64"));
            FileUtils.overwriteFile(new File(rootDir, "sbin/healthd"), new File(rootDir, "sbin/healthd_b64"));
            FileUtils.overwriteFile(new File(rootDir, "system/lib/libbinder_b32.so"), new File(rootDir, "system/lib/libbinder.so"));
            FileUtils.overwriteFile(new File(rootDir, "system/bin/servicemanager_b32"), new File(rootDir, "system/bin/servicemanager"));
            FileUtils.overwriteFile(new File(rootDir, "sbin/healthd_b32"), new File(rootDir, "sbin/healthd"));
        } else if ((new File(rootDir, "system/lib/libbinder_b64.so")).exists()) {
            FileUtils.overwriteFile(new File(rootDir, "system/lib/libbinder_b64.so"), new File(rootDir, "system/lib/libbinder.so"));
            FileUtils.overwriteFile(new File(rootDir, "system/bin/servicemanager_b64"), new File(rootDir, "system/bin/servicemanager"));
            FileUtils.overwriteFile(new File(rootDir, "sbin/healthd_b64"), new File(rootDir, "sbin/healthd"));

        }
        // Permissions are opened across the whole root before the native link fixes run over it.
        NativeUtil.nativeRunConmand("chmod -R 777 " + rootDir);
        // The argument is a format pattern; the native side fills %s with paths under the root.
        NativeUtil.fixLink(rootDir + "/%s");
        if (AndroidVersion.ANDROID_9_0 == androidVersion)
            NativeUtil.fixLink9(rootDir + "/%s");
        // The patch script runs last, after every swap and link fix, and only when the ROM ships
        // it.
        File file = new File(rootDir, "vmos_patch.sh");
        if (file.exists())
            NativeUtil.deRootfs(file.getAbsolutePath());
        return true;

    }

    /**
     * Turns the native check's bit set into newline-separated messages, ignoring bits for ABIs the
     * ROM lacks. For example, flags 0x6 on a 32-bit-only ROM gives only "initlinker32 not
     * exist\n", and 0 gives "", which lets startVm continue.
     */
    public String          buildCheckErrors(int flags) {
        boolean isSupport64bit = this.romInfo.isSupport64bit(), isSupport32bit = this.romInfo.isSupport32bit();
        String errors = "";
        if ((flags & 0x1) != 0)
            errors = errors + "guestOSInfo not exist\n";
        if (isSupport32bit && (flags & 0x2) != 0)
            errors = errors + "initlinker32 not exist\n";
        if (isSupport64bit && (flags & 0x4) != 0)
            errors = errors + "initlinker64 not exist\n";
        if (isSupport64bit && (flags & 0x8) != 0)
            errors = errors + "libui.so not exist\n";
        if (isSupport64bit && (flags & 0x10) != 0)
            errors = errors + "libhostlibui.so not exist\n";
        if ((flags & 0x20) != 0)
            errors = errors + "/system/bin/sh mode error\n";
        if ((flags & 0x40) != 0)
            errors = errors + "libprelinker64.so not exist\n";
        if (isSupport64bit && (flags & 0x80) != 0)
            errors = errors + "initlinker64 interpreter error\n";
        if (isSupport32bit && (flags & 0x100) != 0)
            errors = errors + "initlinker32 interpreter error\n";
        return errors;
    }

    /**
     * A null value deletes the file. Otherwise the value is written either as JSON or as its
     * String.valueOf text, e.g. a list ["a","b"] with asJson true becomes a JSON array, while "1"
     * with asJson false is written as 1. Errors are logged and never thrown, so one failed file
     * does not stop the caller's later writes.
     */
    public final void      writeConfigFile(File file, Object value, boolean asJson) {

        try {
            if (value == null) {
                FileUtils.deleteQuietly(file);
                return;
            }
            String text;

            try {
                text = asJson ? JsonUtils.toJson(value) : String.valueOf(value);
                FileUtils.writeText(file, text);
                // File.setReadable(true) grants read permission to the owner only.
                file.setReadable(true);
                return;
            } catch (Exception exception) {
                Logger.logThrowable(exception);
                return;
            }

        } catch (Exception exception) {
            Logger.logThrowable(exception);
        }
    }

    /**
     * Renames the guest proc directory aside, creates a new one, and copies back only cpuinfo,
     * mounts, net, sys and version. The old tree is deleted on a background thread, so this
     * returns before that deletion ends. Any error is logged and not thrown.
     */
    public static void     cleanProcMaps(String vmRoot) {
        Logger.info("clean proc map* statu* start");
        File procDir = new File(vmRoot, "proc");
        if (procDir.exists()) {
            try {

                File tmpFolder = new File(vmRoot, "procTmp");
                procDir.renameTo(tmpFolder);
                File newProcDir = new File(vmRoot, "proc");
                newProcDir.mkdirs();
                FileUtils.copyFile(new File(tmpFolder, "cpuinfo"), new File(newProcDir, "cpuinfo"));
                FileUtils.copyFile(new File(tmpFolder, "mounts"), new File(newProcDir, "mounts"));
                FileUtils.copyDir(new File(tmpFolder, "net"), new File(newProcDir, "net"));
                FileUtils.copyDir(new File(tmpFolder, "sys"), new File(newProcDir, "sys"));
                FileUtils.copyFile(new File(tmpFolder, "version"), new File(newProcDir, "version"));
                // Retries at most three times while the renamed folder still exists: the native
                // delete pass with the "statu_" prefix, then a recursive delete.
                new Thread() {
                    @Override
                    public void run() {
                        int reTryCount = 0;
                        while (tmpFolder.exists() && reTryCount < 3) {
                            try {
                                Logger.info("delete_file start delete proc");
                                NativeUtil.efficientDeleteFile(tmpFolder.getAbsolutePath(), "statu_");
                                FileUtils.deleteRecursively(tmpFolder);
                                Logger.info("delete_file end delete proc");
                            } catch (Throwable e) {
                                Logger.logThrowable(e);
                            }
                            reTryCount++;
                        }
                    }
                }.start();
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
        Logger.info("clean proc map* statu* end");


    }

    public long            elapsedTime;

    public long            lastSyncTime;
    public long            lastPollTime;
    public long            lastCheckTime = 0L;
    public static final boolean DEBUG_ENABLED = false;


    /**
     * 0 means no failure has been reported yet; notifyFailure fills it once with the first
     * non-zero status.
     */
    public int             exitCode = 0;
    public Boolean isRunning = false;
    // counter
    public static int whiteBoxIndex = 1, powerConfig = 0;
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public String logTag = this.getClass().getName();

    /**
     * Hands all state to the base class; this class adds no setup of its own, so every field its
     * methods read comes from there.
     */
    public VmBootstrap(Context context, int vmId, RomInfo romInfo, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, boolean hasExtension) {
        super(context, vmId, romInfo, envInfo, propertyInfo, hasExtension);
    }
}
