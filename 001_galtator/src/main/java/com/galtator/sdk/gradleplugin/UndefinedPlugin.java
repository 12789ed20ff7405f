/*
 * Fallback handler that PluginManager.getPlugin returns for any hook type it does not map to a
 * concrete plugin. It never reports itself as installed, lists no paths, and returns false from
 * install, uninstall and uninstallWithFile. Requests for such types therefore fail without
 * touching any files.
 */
package com.galtator.sdk.gradleplugin;

import android.os.Handler;

import com.galtator.model.AndroidVersion;
import com.galtator.sdk.HookType;
import com.galtator.sdk.listeners.ProgressListener;

import java.io.File;

public class UndefinedPlugin extends PluginBase {
    @Override
    public HookType getType() {
        return HookType.UNDEFINED;
    }

    @Override
    public boolean uninstall(int vmId, AndroidVersion androidVersion, boolean support64bit) {
        return false;
    }

    @Override
    public boolean install(int vmId, File plugin, ProgressListener listener, Handler mainHandler) {
        return false;
    }

    @Override
    public boolean uninstallWithFile(int vmId, AndroidVersion androidVersion, boolean support64bit, File plugin) {
        return false;
    }

    @Override
    public boolean isInstalled(int padCode) {
        return false;
    }

    @Override
    public String[] getPaths(AndroidVersion version, boolean support64bit) {
        return new String[0];
    }
}
