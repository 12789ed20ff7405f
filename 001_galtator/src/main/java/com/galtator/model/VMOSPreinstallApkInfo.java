package com.galtator.model;

/** An APK to preinstall, in the older form that VMOSPropertyInfo still accepts. */
public class VMOSPreinstallApkInfo {
    private String apkPath;
    private String appDirName;
    private String apkName;
    private boolean systemApp;

    public String getApkPath() {
        return apkPath;
    }

    public String getAppDirName() {
        return appDirName;
    }

    public String getApkName() {
        return apkName;
    }

    public boolean isSystemApp() {
        return systemApp;
    }
}
