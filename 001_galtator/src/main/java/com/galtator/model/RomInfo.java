/*
 * A ROM's description, filled from JSON by getRomInfoFromGuestOsInfo rather than through a
 * constructor; most fields have getters only. The solution tag chooses the linker library base
 * name. supportAbis is a comma-separated list, and the 64-bit and 32-bit checks look for an exact
 * match among its trimmed entries.
 */
package com.galtator.model;

import com.galtator.utils.JsonUtils;

/** What a ROM archive says about itself (its guestOSInfo entry, stored as JSON). */
public class RomInfo {

    /** Which engine runs the ROM, and the base name of its linker libraries. */
    public enum VMOSSolutionTag {
        DEFAULT("linker"),
        KERNEL("krnlinker");

        private final String linkerBaseName;

        VMOSSolutionTag(String linkerBaseName) {
            this.linkerBaseName = linkerBaseName;
        }

        public String getLinkerBaseName() {
            return linkerBaseName;
        }
    }

    private AndroidVersion androidVersion;
    private int romVersion;
    private int minEngineVersion;
    /**
     * Has both a getter and a setter, unlike most fields here. A null value makes both bit-width
     * checks false.
     */
    private String supportAbis;
    private boolean nsdk;
    /**
     * Starts as DEFAULT. If it ends up null, the getter still returns DEFAULT, so callers never
     * see null.
     */
    private VMOSSolutionTag solutionTag = VMOSSolutionTag.DEFAULT;
    private boolean supportRoot;
    private boolean supportXposed;
    private boolean supportEdXposed;
    private boolean supportGooglePlay;
    private boolean supportPreloadedApp;
    private boolean supportBatteryPenetrate;

    /** Null when the text is missing or not a RomInfo. */
    public static RomInfo getRomInfoFromGuestOsInfo(String guestOsInfo) {
        return JsonUtils.fromJson(guestOsInfo, RomInfo.class);
    }

    public AndroidVersion getAndroidVersion() {
        return androidVersion;
    }

    public int getRomVersion() {
        return romVersion;
    }

    public int getMinEngineVersion() {
        return minEngineVersion;
    }

    public String getSupportAbis() {
        return supportAbis;
    }

    public void setSupportAbis(String supportAbis) {
        this.supportAbis = supportAbis;
    }

    public boolean isNsdk() {
        return nsdk;
    }

    public void setNsdk(boolean nsdk) {
        this.nsdk = nsdk;
    }

    public VMOSSolutionTag getVMOSSolutionTag() {
        return solutionTag == null ? VMOSSolutionTag.DEFAULT : solutionTag;
    }

    /**
     * Needs an entry that is exactly "arm64", so "arm64-v8a" does not count.
     */
    public boolean isSupport64bit() {
        return hasAbi("arm64");
    }

    /**
     * Only the entry "arm" matches, so a list holding just "arm64" does not report 32-bit support.
     */
    public boolean isSupport32bit() {
        return hasAbi("arm");
    }

    private boolean hasAbi(String abi) {
        if (supportAbis == null) {
            return false;
        }
        // For "arm64, arm" the entries become "arm64" and "arm" once trimmed, so both checks pass.
        // An empty string splits into one empty entry and matches nothing.
        for (String item : supportAbis.split(",")) {
            if (abi.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportRoot() {
        return supportRoot;
    }

    public boolean isSupportXposed() {
        return supportXposed;
    }

    public boolean isSupportEdXposed() {
        return supportEdXposed;
    }

    public boolean isSupportGooglePlay() {
        return supportGooglePlay;
    }

    public boolean isSupportPreloadedApp() {
        return supportPreloadedApp;
    }

    public boolean isSupportBatteryPenetrate() {
        return supportBatteryPenetrate;
    }
}
