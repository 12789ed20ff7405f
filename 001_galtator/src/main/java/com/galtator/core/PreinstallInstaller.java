package com.galtator.core;

import com.galtator.model.AndroidVersion;
import com.galtator.model.PreinstallConfig;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Puts a preinstalled app's APK where the guest installs it from at boot. */
public class PreinstallInstaller {

    /** A failed copy is thrown (unchecked), so that it ends the boot. */
    public static void install(String vmRootDir, AndroidVersion androidVersion, PreinstallConfig config) {
        File apk = new File(config.getApkPath());
        File target;
        if (config.getType() == PreinstallConfig.TYPE_USER) {
            target = new File(vmRootDir, "data/app/" + apk.getName());
        } else {
            String dir = config.getType() == PreinstallConfig.TYPE_PRIVATE ? "system/priv-app/" : "system/app/";
            target = new File(vmRootDir, dir + config.getAppDirName() + "/" + config.getApkName());
        }
        target.getParentFile().mkdirs();
        try {
            FileUtils.copyFile(apk, target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
