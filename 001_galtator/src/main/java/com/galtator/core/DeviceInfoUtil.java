/*
 * Static helpers for device and package data. deviceId concatenates the Android ID with the build
 * brand, model and ID, hashes that text with SHA-1, and renders the digest as lowercase hex
 * through bytesToHex and toHex. getUserPackageNames keeps the non-system installed packages.
 * getApkPackageNames walks a VM's data/app directory, gathers .apk files into the static apkFiles
 * list through collectApkFiles, reads each package name from the archive, then empties the list.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galtator.env.EnvPaths;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtil {

    /**
     * Filled by collectApkFiles and read, then cleared, by getApkPackageNames, so its contents
     * only mean something between those two steps.
     */
    public static List<File> apkFiles = new ArrayList<>();

    public static String toHex(byte b) {
        // Masking with 0xff maps a negative byte into 0..255, so i is never negative here; for
        // example (byte)-1 becomes 255 and prints "ff".
        int i = b & 0xff;
        String hexString = Integer.toHexString(i);
        // Values 0 to 15 get a leading zero so every byte yields exactly two hex digits; for
        // example 10 gives "0a".
        return (i < 0 || i > 15) ? hexString : "0" + hexString;
    }

    public static void collectApkFiles(File folder) {
        // listFiles returns null for a non-directory or an unreadable path, and the null check
        // ends the recursion there without error.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The method descends into every subdirectory and appends to apkFiles without
                    // ever resetting it.
                    collectApkFiles(file);
                } else if (file.getName().endsWith(".apk")) {
                    apkFiles.add(file);
                }
            }
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(toHex(b));
        }
        return sb.toString();
    }

    public static byte[] sha1(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.reset();
        // Encoding as UTF-8 makes the 20-byte digest independent of the device's default charset.
        messageDigest.update(text.getBytes(Charset.forName("UTF-8")));
        return messageDigest.digest();
    }

    public static String deviceId(Context context) {
        String androidId;
        String id;
        try {
            // If the Android ID can't be read it stays null, and StringBuilder.append writes that
            // as the text "null", so a hash is still produced.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception unused) {
            androidId = null;
        }
        StringBuilder sb = new StringBuilder().append(androidId);
        sb.append(Build.BRAND);
        sb.append(Build.MODEL);
        sb.append(Build.ID);
        String text = sb.toString();
        try {
            // The 20-byte digest becomes a 40-character hex id; if hashing throws, the method
            // returns null.
            id = bytesToHex(sha1(text));
        } catch (Exception e) {
            id = null;
        }
        return id;
    }

    public static List<String> getUserPackageNames(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        // GET_ACTIVITIES also fills in activity info, but only packageName is used below.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        if (installedPackages != null) {
            for (PackageInfo packageInfo : installedPackages) {
                // Only non-system packages are kept.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packageNames.add(packageInfo.packageName);
                }
            }
        }
        return packageNames;
    }

    public static List<String> getApkPackageNames(Context context, int vmIndex) {
        ArrayList<String> packageNames = new ArrayList<>();
        // The search root is the directory for vmIndex from EnvPaths joined with data/app; File
        // joins a child path that starts with a slash under the parent.
        File file = new File(EnvPaths.getVmDir(vmIndex), "/data/app");
        if (file.exists() && file.isDirectory()) {
            collectApkFiles(file);
            if (apkFiles != null) {
                for (File apk : apkFiles) {
                    // An apk that cannot be parsed has no archive info and is skipped.
                    PackageInfo info = context.getApplicationContext().getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        packageNames.add(info.packageName);
                    }
                }
            }
        }
        // The list is cleared even when the directory is missing, so the next call starts empty.
        apkFiles.clear();
        return packageNames;
    }
}
