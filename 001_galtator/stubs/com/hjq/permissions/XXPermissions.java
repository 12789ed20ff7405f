// Stand-in for XXPermissions (com.github.getActivity:XXPermissions is not on Maven Central): the called members.
// Runtime permissions are asked through the activity's result registry; "all files access" opens its settings
// page; GET_INSTALLED_APPS counts as granted where the platform does not define it.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builder for one permission request: with() wraps a context, permission() collects names, and
 * request() asks for those not yet granted, then reports granted and denied lists to the callback.
 */
public final class XXPermissions {
    /**
     * Gives each result-registry registration its own key, so requests made at the same time never
     * share one.
     */
    private static final AtomicInteger requestCount = new AtomicInteger();

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        // On Android 11 and later, all files access is a special grant read from Environment
        // rather than from the runtime permission check.
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        if (Permission.GET_INSTALLED_APPS.equals(permission)) {
            // A lookup failure means the platform does not define this permission, so it counts as
            // granted; when it is defined, the normal check below decides.
            try {
                context.getPackageManager().getPermissionInfo(permission, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public XXPermissions permission(String... permissions) {
        // Names pile up over calls without deduplication, so a repeated name is reported twice.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(context, permission)) continue;
            // All files access cannot go through the runtime dialog, so its settings page is
            // opened instead (a non-activity context needs FLAG_ACTIVITY_NEW_TASK), and it stays
            // out of the runtime list.
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                runtime.add(permission);
            }
        }
        ComponentActivity activity = findActivity(context);
        // With nothing to ask, or no activity to host the dialog, the callback runs at once from
        // the current grant state; a settings page opened above is not waited for.
        if (runtime.isEmpty() || activity == null) {
            deliver(callback, null);
            return;
        }
        // A one-slot array lets the result lambda reach the launcher before register() has
        // returned it; the launcher unregisters itself on the first result, because a registration
        // made without a lifecycle owner stays until it is removed.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("xxpermissions#" + requestCount.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    deliver(callback, result);
                });
        launcher[0].launch(runtime.toArray(new String[0]));
    }

    private void deliver(OnPermissionCallback callback, Map<String, Boolean> result) {
        if (callback == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // && binds before ||, so a name counts as granted if the dialog granted it or it is
            // granted now; e.g. CAMERA true and POST_NOTIFICATIONS false give onGranted([CAMERA],
            // false), then onDenied([POST_NOTIFICATIONS], false).
            boolean ok = result != null && Boolean.TRUE.equals(result.get(permission)) || isGranted(context, permission);
            (ok ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, false);
    }

    private static ComponentActivity findActivity(Context context) {
        // Unwraps base contexts until a ComponentActivity turns up; a chain that holds none, such
        // as an application context, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof ComponentActivity) return (ComponentActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
