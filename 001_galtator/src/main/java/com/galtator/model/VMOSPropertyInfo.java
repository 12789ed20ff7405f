/*
 * A mutable set of VM start options: boolean switches, most of them public fields, plus strings
 * and lists behind accessors. Preinstalled apps can be given in two lists, preinstallConfig and
 * the older preinstallApkInfo, and framework plugins can be given both as frameworkPluginInfos and
 * as frameworkPluginPaths. This class only stores them and does not combine the two forms.
 */
package com.galtator.model;

import java.util.List;

/** The VM's start options: pass-through of host devices, preinstalled apps, launcher, logging. */
public class VMOSPropertyInfo {
    /**
     * The public switches start false. Some of them also have a getter or setter, and both reach
     * the same field.
     */
    public boolean enableCameraPenetrate;
    public boolean enableClipboardPenetrate;
    public boolean enableGyroScopeSensorPenetrate;
    public boolean enableWifiPenetrate;
    public boolean enableBatteryStatusPenetrate;
    public boolean enableNotificationPenetrate;
    public boolean disableAbnormalStartupOptimization;
    public boolean enableLogcat;
    public boolean enableAdb;
    public boolean enableRoot;
    public boolean enableCatchAppCrash;
    public boolean frameworkPluginEnabled;
    /**
     * Unlike the switches above, this one is reachable only through isDebugRomex and
     * setDebugRomex.
     */
    private boolean debugRomex;
    /**
     * Starts at -1 rather than 0. The setter stores any int without a range check.
     */
    private int customBatteryLevel = -1;
    /**
     * This can be set but has no getter in this class.
     */
    private String logcatTagPrefix;
    /**
     * Null until set.
     */
    private String defaultWallpaperInVm;
    /**
     * There is no default LauncherConfig, so getLauncherConfig returns null until one is set.
     */
    private LauncherConfig launcherConfig;
    /**
     * Every list starts null and is returned as the stored reference. Callers must check for null,
     * and changes they make write through to this object.
     */
    private List<PreinstallConfig> preinstallConfig;
    /**
     * This list and the four below it have getters but no setters here.
     */
    private List<VMOSPreinstallApkInfo> preinstallApkInfo;
    private List<PluginInfo> frameworkPluginInfos;
    private List<String> frameworkPluginPaths;
    private List<String> packageNameBlacklist;
    private List<String> packageNameWhitelist;
    /**
     * The three socket names are null until their setters run.
     */
    private String audioForwardSocketName;
    private String audioRecordForwardSocketName;
    private String cameraForwardSocketName;
    /** Set in the engine's process only; not sent across processes. */
    private transient Object vmosProxyFactory;

    public boolean isEnableClipboardPenetrate() {
        return enableClipboardPenetrate;
    }

    public boolean isEnableWifiPenetrate() {
        return enableWifiPenetrate;
    }

    public void setEnableWifiPenetrate(boolean enableWifiPenetrate) {
        this.enableWifiPenetrate = enableWifiPenetrate;
    }

    public boolean isEnableBatteryStatusPenetrate() {
        return enableBatteryStatusPenetrate;
    }

    public boolean isEnableNotificationPenetrate() {
        return enableNotificationPenetrate;
    }

    public boolean isDisableAbnormalStartupOptimization() {
        return disableAbnormalStartupOptimization;
    }

    public boolean isEnableAdb() {
        return enableAdb;
    }

    public boolean isEnableRoot() {
        return enableRoot;
    }

    public boolean isEnableCatchAppCrash() {
        return enableCatchAppCrash;
    }

    public boolean isFrameworkPluginEnabled() {
        return frameworkPluginEnabled;
    }

    public boolean isDebugRomex() {
        return debugRomex;
    }

    public void setDebugRomex(boolean debugRomex) {
        this.debugRomex = debugRomex;
    }

    public int getCustomBatteryLevel() {
        return customBatteryLevel;
    }

    public void setCustomBatteryLevel(int customBatteryLevel) {
        this.customBatteryLevel = customBatteryLevel;
    }

    public void setLogcatTagPrefix(String logcatTagPrefix) {
        this.logcatTagPrefix = logcatTagPrefix;
    }

    public String getDefaultWallpaperInVm() {
        return defaultWallpaperInVm;
    }

    public void setDefaultWallpaperInVm(String defaultWallpaperInVm) {
        this.defaultWallpaperInVm = defaultWallpaperInVm;
    }

    public LauncherConfig getLauncherConfig() {
        return launcherConfig;
    }

    public void setLauncherConfig(LauncherConfig launcherConfig) {
        this.launcherConfig = launcherConfig;
    }

    public List<PreinstallConfig> getPreinstallConfig() {
        return preinstallConfig;
    }

    public void setPreinstallConfig(List<PreinstallConfig> preinstallConfig) {
        this.preinstallConfig = preinstallConfig;
    }

    public List<VMOSPreinstallApkInfo> getPreinstallApkInfo() {
        return preinstallApkInfo;
    }

    public List<PluginInfo> getFrameworkPluginInfos() {
        return frameworkPluginInfos;
    }

    public List<String> getFrameworkPluginPaths() {
        return frameworkPluginPaths;
    }

    public List<String> getPackageNameBlacklist() {
        return packageNameBlacklist;
    }

    public List<String> getPackageNameWhitelist() {
        return packageNameWhitelist;
    }

    public String getAudioForwardSocketName() {
        return audioForwardSocketName;
    }

    public void setAudioForwardSocketName(String audioForwardSocketName) {
        this.audioForwardSocketName = audioForwardSocketName;
    }

    public String getAudioRecordForwardSocketName() {
        return audioRecordForwardSocketName;
    }

    public void setAudioRecordForwardSocketName(String audioRecordForwardSocketName) {
        this.audioRecordForwardSocketName = audioRecordForwardSocketName;
    }

    public String getCameraForwardSocketName() {
        return cameraForwardSocketName;
    }

    public void setCameraForwardSocketName(String cameraForwardSocketName) {
        this.cameraForwardSocketName = cameraForwardSocketName;
    }

    /**
     * Typed as Object, so callers must cast it.
     */
    public Object getVmosProxyFactory() {
        return vmosProxyFactory;
    }

    /**
     * The transient modifier leaves this value out of any serialization that honours it, so a copy
     * made that way has null here.
     */
    public void setVmosProxyFactory(Object vmosProxyFactory) {
        this.vmosProxyFactory = vmosProxyFactory;
    }
}
