/*
 * Carries the engine's start to this app's processes by broadcast. notifyStarted sends
 * ACTION_ENGINE_STARTED only to this package. register installs a receiver for that action and
 * hands each delivery to the callback.
 */
package com.galtator.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/** Tells a process when the engine side (re)starts (VMOSCore.init sends it), so that it reconnects. */
public class EngineMonitor extends BroadcastReceiver {
    public static final String ACTION_ENGINE_STARTED = "com.galtator.core.action.ENGINE_STARTED";

    public interface Callback {
        void onEngineIntent(Context context, Intent intent);
    }

    public final Callback callback;

    public EngineMonitor(Callback callback) {
        this.callback = callback;
    }

    public static EngineMonitor register(Context context, Callback callback) {
        EngineMonitor monitor = new EngineMonitor(callback);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; ContextCompat chooses the
        // matching registration call for the platform version.
        ContextCompat.registerReceiver(context, monitor, new IntentFilter(ACTION_ENGINE_STARTED), ContextCompat.RECEIVER_NOT_EXPORTED);
        return monitor;
    }

    public static void notifyStarted(Context context) {
        // setPackage restricts delivery to receivers inside this app's own package.
        context.sendBroadcast(new Intent(ACTION_ENGINE_STARTED).setPackage(context.getPackageName()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onEngineIntent(context, intent);
    }
}
