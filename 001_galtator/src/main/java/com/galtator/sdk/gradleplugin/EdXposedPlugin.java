/*
 * Removes EdXposed from a VM by deleting one fixed path list and then unpacking the files that
 * install backed up; installing, the zip restore and the path deletion are inherited from
 * XposedPlugin and PluginBase.
 */
package com.galtator.sdk.gradleplugin;

import com.galtator.env.EnvPaths;
import com.galtator.model.AndroidVersion;
import com.galtator.sdk.HookType;

import java.io.File;

public class EdXposedPlugin extends XposedPlugin {
    /**
     * Each entry is resolved under the VM directory, not the host root.
     */
    public final String[] edXposedPaths = {"/data/data/org.meowcat.edxposed.manager", "/data/misc/riru", "/system/app/EdXposed", "/system/framework/edconfig.jar", "/system/framework/eddalvikdx.jar", "/system/framework/eddexmaker.jar", "/system/framework/edxp.jar", "/system/lib/libriru_edxp.so", "/system/lib/libwhale.edxp.so", "/system/lib64/libriru_edxp.so", "/system/lib64/libwhale.edxp.so"};


    @Override
    public HookType getType() {
        return HookType.ED_XPOSED;
    }

    @Override
    public boolean uninstall(int vmId, AndroidVersion androidVersion, boolean support64bit) {
        // Unlike XposedPlugin.uninstall, this skips the saved-preferences restore and goes
        // straight to the recovery zip, named ed_xposed.zip after the ED_XPOSED type.
        File backupFile = getRecoveryFile(EnvPaths.getVmDir(vmId).getAbsolutePath());
        boolean isSuccess = uninstallWithFile(vmId, androidVersion, support64bit, backupFile);
        // The zip is removed only after a successful restore, so a failed uninstall can be retried
        // with it.
        if (isSuccess && backupFile.exists()) {
            backupFile.delete();
        }
        return isSuccess;
    }

    @Override
    public boolean isInstalled(int vmId) {
        return new File(EnvPaths.getVmDir(vmId), "/system/app/EdXposed").exists();
    }

    @Override
    public String[] getPaths(AndroidVersion androidVersion, boolean support64bit) {
        // The same list for every Android version and 64-bit support.
        return edXposedPaths;
    }

}
