/*
 * Holds one plugin's details: an id fixed at construction and mutable fields filled in one by one
 * through setters. Only rootDir can be read back through a getter in this class; the other fields
 * are set here but have no accessor.
 */
package com.galtator.model;

import java.util.List;

/** An installed framework plugin, as written to its config file inside the VM. */
public class FrameworkPluginInfo {
    /**
     * The only final field. Every other field starts as null or 0 until its setter runs.
     */
    private final String pluginId;
    private String rootDir;
    private String packageName;
    private String appName;
    private String description;
    private String mainClassName;
    private String versionName;
    /**
     * versionCode and fileSize are longs, so values past the int range are kept whole.
     */
    private long versionCode;
    private long fileSize;
    private String icon;
    /**
     * Null until set.
     */
    private List<String> targetPackages;

    public FrameworkPluginInfo(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMainClassName(String mainClassName) {
        this.mainClassName = mainClassName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTargetPackages(List<String> targetPackages) {
        // The caller's list is stored as passed, not copied, so later changes the caller makes to
        // it show here.
        this.targetPackages = targetPackages;
    }
}
