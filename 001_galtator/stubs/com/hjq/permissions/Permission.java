// Stand-in for XXPermissions' Permission constants (the library is not on Maven Central): the names the app uses.
package com.hjq.permissions;

public final class Permission {
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    public static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    private Permission() {
    }
}
