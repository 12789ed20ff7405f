/*
 * Launcher settings held in mutable lists. The package filter starts as a copy of the two default
 * packages, the class filter starts empty, and the icon shape stays null until set.
 */
package com.galtator.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the VM's launcher hides and how it draws icons. */
public class LauncherConfig {
    /**
     * Arrays.asList gives a fixed-size list, so each instance copies it into an ArrayList below.
     * The shared constant itself stays unchanged.
     */
    public static final List<String> DEFAULT_LAUNCHER_PACKAGE_FILTER_LIST = Arrays.asList(
            "com.android.settings", "com.android.launcher3");

    private List<String> launcherPackageFilterList = new ArrayList<>(DEFAULT_LAUNCHER_PACKAGE_FILTER_LIST);
    private List<String> launcherClassFilterList = new ArrayList<>();
    private String launcherIconShape;

    public List<String> getLauncherPackageFilterList() {
        return launcherPackageFilterList;
    }

    /**
     * Replaces the list with the caller's reference, not a copy; passing null makes the getter
     * return null.
     */
    public void setLauncherPackageFilterList(List<String> launcherPackageFilterList) {
        this.launcherPackageFilterList = launcherPackageFilterList;
    }

    /**
     * Returned directly and has no setter, so callers change it in place.
     */
    public List<String> getLauncherClassFilterList() {
        return launcherClassFilterList;
    }

    public String getLauncherIconShape() {
        return launcherIconShape;
    }

    public void setLauncherIconShape(String launcherIconShape) {
        this.launcherIconShape = launcherIconShape;
    }
}
