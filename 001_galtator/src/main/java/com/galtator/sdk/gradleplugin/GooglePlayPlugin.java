package com.galtator.sdk.gradleplugin;

import com.galtator.env.EnvPaths;
import com.galtator.model.AndroidVersion;
import com.galtator.sdk.HookType;

import java.io.File;

/**
 * Google services (GSF, Play services, Play Store) through XposedPlugin's install and uninstall,
 * with its own type, path list and installed marker.
 */
public class GooglePlayPlugin extends XposedPlugin {
    public final String[] googlePaths = {"/system/priv-app/GoogleServicesFramework", "/system/priv-app/GmsCore", "/system/priv-app/Phonesky"};

    @Override
    public HookType getType() {
        return HookType.GOOGLE_SERVICE;
    }

    @Override
    public boolean isInstalled(int vmId) {
        return new File(EnvPaths.getVmDir(vmId), "/system/priv-app/GmsCore").exists();
    }

    @Override
    public String[] getPaths(AndroidVersion androidVersion, boolean support64bit) {
        return googlePaths;
    }
}
