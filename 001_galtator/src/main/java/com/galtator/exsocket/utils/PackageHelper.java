/*
 * Gives the package installer or application info for a chosen Android user. A negative id uses
 * the plain PackageManager calls, and so does the caller's own user when asking for the installer;
 * any other id goes through a reflective call via ReflectUtils. Every failure path returns null
 * instead of throwing, so callers must check for null.
 */
package com.galtator.exsocket.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

/** Per-user package lookups through the hidden *AsUser members; null when they are not there. */
public class PackageHelper {
    public static PackageInstaller getPackageInstaller(PackageManager packageManager, Context context, int userId) {
        // A negative id means no particular user, and the caller's own user needs no separate
        // per-user context.
        if (userId < 0 || userId == context.getUserId()) {
            return packageManager.getPackageInstaller();
        }
        try {
            // createContextAsUser is called with flags 0; ReflectUtils gives null if the call
            // fails, and the next line turns that into a null installer.
            Context userContext = (Context) ReflectUtils.invokeMethod(Context.class, context, "createContextAsUser",
                    new Class[]{android.os.UserHandle.class, int.class}, new Object[]{android.os.UserHandle.of(userId), 0});
            return userContext != null ? userContext.getPackageManager().getPackageInstaller() : null;
        } catch (Exception e) {
            // The stack trace is printed, but callers only ever see null.
            e.printStackTrace();
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags, int userId) {
        try {
            if (userId < 0) {
                return packageManager.getApplicationInfo(packageName, flags);
            }
            // ReflectUtils returns null on its own failures; the exception from the plain lookup,
            // such as an unknown package name, is caught below and also gives null.
            return (ApplicationInfo) ReflectUtils.invokeMethod(PackageManager.class, packageManager, "getApplicationInfoAsUser",
                    new Class[]{String.class, int.class, int.class}, new Object[]{packageName, flags, userId});
        } catch (Exception e) {
            return null;
        }
    }
}
