package com.galtator.exsocket.sample.rom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Waits for the removal of one package (ACTION_PACKAGE_REMOVED, data "package:name") and for the
 * uninstall status sent to this class explicitly; the manifest's instance hands that on to the
 * instance waiting for the package.
 */
public class PackageResultReceiver extends BroadcastReceiver {
    public static final Map<String, PackageResultReceiver> waiting = new ConcurrentHashMap<>();
    public final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
    public final String packageName;
    public IntentCallback listener;

    public PackageResultReceiver() {
        this(null);
    }

    public PackageResultReceiver(String packageName) {
        this.packageName = packageName;
        filter.addDataScheme("package");
    }

    public void setListener(IntentCallback listener) {
        this.listener = listener;
        waiting.put(packageName, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getDataString() != null ? intent.getData().getSchemeSpecificPart()
                : intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
        PackageResultReceiver target = listener != null ? this : waiting.get(String.valueOf(name));
        if (target != null && target.listener != null && (name == null || name.equals(target.packageName))) {
            waiting.remove(target.packageName);
            if (intent.getData() == null) {
                intent.setData(android.net.Uri.parse("package:" + target.packageName));
            }
            target.listener.onIntent(intent);
        }
    }
}
