/*
 * An immutable description of one APK to preinstall. Three factories fix its type code. The system
 * and private factories carry a directory name and an APK file name, while createUserApp leaves
 * both null, so for TYPE_USER the getters for them return null.
 */
package com.galtator.model;

/** An APK installed into the VM at start: as a system app, a private (system/priv-app) app or a user app. */
public class PreinstallConfig {
    /**
     * Plain int codes. The public constructor accepts any int, not only these three.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_PRIVATE = 2;

    private final int type;
    private final String apkPath;
    private final String appDirName;
    private final String apkName;

    public PreinstallConfig(int type, String apkPath, String appDirName, String apkName) {
        this.type = type;
        this.apkPath = apkPath;
        this.appDirName = appDirName;
        this.apkName = apkName;
    }

    public static PreinstallConfig createSystemApp(String apkPath, String appDirName, String apkName) {
        return new PreinstallConfig(TYPE_SYSTEM, apkPath, appDirName, apkName);
    }

    public static PreinstallConfig createPrivateApp(String apkPath, String appDirName, String apkName) {
        return new PreinstallConfig(TYPE_PRIVATE, apkPath, appDirName, apkName);
    }

    public static PreinstallConfig createUserApp(String apkPath) {
        // A user app needs only the APK path, so the two name fields are null.
        return new PreinstallConfig(TYPE_USER, apkPath, null, null);
    }

    public int getType() {
        return type;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getAppDirName() {
        return appDirName;
    }

    public String getApkName() {
        return apkName;
    }
}
