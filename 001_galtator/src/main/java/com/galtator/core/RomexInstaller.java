/*
 * Installs the bundled romex_cn.apk asset and its native libraries into a VM's system image, at
 * locations chosen by Android version. installRomex picks the APK path and dex cache files for the
 * version, asks needRomexUpdate whether the asset is newer than the installed copy, and only then
 * deletes the cached dex, copies the APK and calls copyRomexLibs. copyRomexLibs unpacks the APK
 * into the app's own data directory and copies its lib folders into the VM with copyDirContents.
 * Failures are printed and swallowed, so callers get no result.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class RomexInstaller {
    public static long getApkVersionCode(PackageManager pm, String apkpath) {
        PackageInfo pi = pm.getPackageArchiveInfo(apkpath, 0);
        // An apk that cannot be parsed (corrupt or partly written) counts as older than any other.
        if (pi == null) {
            return -1;
        }
        ApplicationInfo ai = pi.applicationInfo;
        ai.sourceDir = apkpath;
        ai.publicSourceDir = apkpath;
        // API 28 and later return the long code, older releases the int field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
    }

    public static void installRomex(Context ctx, int vmIndex, AndroidVersion version, boolean supportArm64, boolean supportArm32) {
        try {
            // These defaults remain for versions not matched below: priv-app/romex/romex.apk with
            // no dex cache file to delete.
            String oatPath = "";
            String dalvikCachePath = "";
            String romexPath = "/system/priv-app/romex/";
            String romexApkName = "romex.apk";

            // Android 7.1 and 9.0 share one layout; 4.4 puts the APK straight into priv-app under
            // the asset's own name and has no second cache path.
            if (AndroidVersion.ANDROID_7_1.equals(version)
                    || AndroidVersion.ANDROID_9_0.equals(version)) {
                romexPath = "/system/priv-app/romex/";
                romexApkName = "romex.apk";
                dalvikCachePath = "/data/dalvik-cache/arm64/system@priv-app@romex@romex.apk@classes.dex";
                oatPath = "/data/dalvik-cache/arm/system@priv-app@romex@romex.apk@classes.dex";
            } else if (AndroidVersion.ANDROID_5_1.equals(version)) {
                romexPath = "/system/app/romex/";
                romexApkName = "romex.apk";
                dalvikCachePath = "/data/dalvik-cache/arm64/system@app@romex@romex.apk@classes.dex";
                oatPath = "/data/dalvik-cache/arm/system@app@romex@romex.apk@classes.dex";
            } else if (AndroidVersion.ANDROID_4_4.equals(version)) {
                romexPath = "/system/priv-app/";
                romexApkName = "romex_cn.apk";
                dalvikCachePath = "/data/dalvik-cache/system@priv-app@romex_cn.apk@classes.dex";
            }

            File systemRootDir = EnvPaths.getVmDir(vmIndex);

            File romexDir = new File(systemRootDir, romexPath);
            File romexFile = new File(romexDir, romexApkName);

            // When the installed APK is at least as new as the asset nothing is touched, not even
            // the dex cache.
            if (!needRomexUpdate(ctx, romexFile)) {
                return;
            }

            // 删除老的dex
            if (!TextUtils.isEmpty(dalvikCachePath)) {
                FileUtils.delete(new File(systemRootDir, dalvikCachePath));
            }
            if (!TextUtils.isEmpty(oatPath)) {
                FileUtils.delete(new File(systemRootDir, oatPath));
            }

            if (!romexDir.exists()) {
                // mkdir creates only the last directory, so its parent inside the VM must already
                // exist.
                romexDir.mkdir();
            }

            // The asset is always romex_cn.apk; it is stored under romexApkName, which is
            // romex.apk on every matched version except 4.4.
            FileUtils.copyStream(ctx.getAssets().open("romex_cn.apk"), romexFile);
            Logger.info("copy romex_cn.apk from asset");
            // Libraries are unpacked into the romex folder of the app's data directory, outside
            // the VM tree, and copied into the VM from there.
            copyRomexLibs(ctx, systemRootDir, romexFile, new File(ctx.getApplicationInfo().dataDir, "romex"), version, supportArm64, supportArm32);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dest is created one level deep; a missing or non-directory src gives a null listing and
     * copies nothing. Each entry keeps the part of its path after the last slash.
     */
    public static void copyDirContents(File src, File dest) {
        if (dest != null && !dest.exists()) {
            dest.mkdir();
        }
        File[] listFiles = src.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                String filepath = file.getPath();
                String filename = filepath.substring(filepath.lastIndexOf('/') + 1);
                FileUtils.copyTo(file, new File(dest, filename));
            }
        }
    }

    /**
     * A missing installed APK always needs an update. Otherwise version codes are compared:
     * installed 12 and asset 13 give true, equal codes give false. An unparseable installed APK
     * counts as -1 so any readable asset wins, and an IOException returns false.
     */
    public static boolean needRomexUpdate(Context ctx, File romexFile) {
        try {
            if (!romexFile.exists()) {
                return true;
            }

            PackageManager pm = ctx.getPackageManager();
            long installedApkVersion = getApkVersionCode(pm, romexFile.getAbsolutePath());

            File tmpFile = new File(ctx.getCacheDir(), "romex_cn.apk");
            // The temporary file's name doubles as the asset name, and the copy is deleted right
            // after its version is read.
            FileUtils.copyStream(ctx.getAssets().open(tmpFile.getName()), tmpFile);
            long curApkVersion = getApkVersionCode(pm, tmpFile.getAbsolutePath());
            tmpFile.delete();
            if (curApkVersion > installedApkVersion) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void copyRomexLibs(Context ctx, File systemRootDir, File apkFile, File libRootDir, AndroidVersion version, boolean supportArm64, boolean supportArm32) {
        // 清理libRootDir
        if (libRootDir != null && libRootDir.exists()) {
            File[] files = libRootDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }

        // 解压安装包
        if (apkFile.exists()) {
            AssetCopyUtil.copyAssets(ctx, apkFile.getAbsolutePath(), libRootDir.getAbsolutePath());
        }

        // 拷贝lib目录中的so
        if (AndroidVersion.ANDROID_7_1.equals(version) || AndroidVersion.ANDROID_9_0.equals(version)) {
            if (supportArm64) {
                copyDirContents(new File(libRootDir, "lib/arm64-v8a"), new File(systemRootDir,
                        "system/priv-app/romex/lib/arm64/"));
            }
            if (supportArm32) {
                copyDirContents(new File(libRootDir, "lib/armeabi-v7a"), new File(systemRootDir,
                        "system/priv-app/romex/lib/arm/"));
            }
            if (!supportArm64 && !supportArm32) {
                // 没有指定使用64位或者32位，默认拷贝全部so
                copyDirContents(new File(libRootDir, "lib/armeabi-v7a"), new File(systemRootDir,
                        "system/priv-app/romex/lib/arm/"));
                copyDirContents(new File(libRootDir, "lib/arm64-v8a"), new File(systemRootDir,
                        "system/priv-app/romex/lib/arm64/"));
            }
        } else if (AndroidVersion.ANDROID_5_1.equals(version)) {
            // On 5.1 libraries go to the system-wide library dirs and arm64 wins when both flags
            // are set; with neither flag nothing is copied.
            if (supportArm64) {
                copyDirContents(new File(libRootDir, "lib/arm64-v8a"), new File(systemRootDir, "system/lib64/"));
            } else if (supportArm32) {
                copyDirContents(new File(libRootDir, "lib/armeabi-v7a"), new File(systemRootDir, "system/lib/"));
            }
        } else if (AndroidVersion.ANDROID_4_4.equals(version)) {
            // On 4.4 the 32-bit libraries are copied whatever the flags; other versions copy no
            // libraries.
            copyDirContents(new File(libRootDir, "lib/armeabi-v7a"), new File(systemRootDir, "system/lib/"));
        }
    }
}
