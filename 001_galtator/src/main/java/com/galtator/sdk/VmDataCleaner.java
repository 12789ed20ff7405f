/*
 * Deletes one package's traces from a VM's directory tree. It removes the package's entries under
 * data/app and its compiled-code entries in both the arm and arm64 dalvik-cache folders, then
 * deletes data/data/<package>. Each matched entry is logged before it is deleted.
 */
package com.galtator.sdk;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.utils.FileUtils;

import java.io.File;

public class VmDataCleaner {
    public static boolean isAppDataFile(String packageName, File file) {
        return file.getName().startsWith("data@app@" + packageName + "-");
    }

    public static void deleteVmData(int vmId, String packageName) {
        File contentRoot = EnvPaths.getVmDir(vmId);
        File dataAppDir = new File(contentRoot, "data/app");
        File dataDataDir = new File(contentRoot, "data/data/" + packageName);
        File dalvikCacheArm = new File(contentRoot, "data/dalvik-cache/arm");
        File dalvikCacheArm64 = new File(contentRoot, "data/dalvik-cache/arm64");
        {
            // listFiles returns null when data/app is absent, and deleteFiles accepts null.
            File[] files = dataAppDir.listFiles((dir, name) -> matchesPackagePrefix(packageName, dir, name));
            deleteFiles(files);
        }
        deleteDalvikCache(packageName, dalvikCacheArm);
        deleteDalvikCache(packageName, dalvikCacheArm64);
        FileUtils.delete(dataDataDir);
    }

    public static void deleteDalvikCache(String packageName, File dalvikCacheDir) {
        if (dalvikCacheDir.exists()) {
            File[] files = dalvikCacheDir.listFiles(file -> isAppDataFile(packageName, file));
            deleteFiles(files);
        }
    }

    public static void deleteFiles(File[] files) {
        if (files != null) {
            for (File item : files) {
                Logger.log("delete " + item.getAbsolutePath());
                FileUtils.delete(item);
            }
        }
    }

    /**
     * Only the name is tested; it must begin with the package name followed by a dash, as in
     * "com.example.app-2".
     */
    public static boolean matchesPackagePrefix(String packageName, File dir, String name) {
        return name.startsWith(packageName + "-");
    }
}
