package com.galtator.core;

import android.content.Context;
import android.view.Surface;

import com.galtator.core.utils.VMKrnTools;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;

/**
 * The engine of a ROM with the KERNEL solution tag: the guest is prepared and started as VmBootstrap does, and its
 * screen is the kernel one (VMKrnTools), which VmController reads for such a ROM.
 */
public class KernelVmEngine extends VmBootstrap {

    public KernelVmEngine(Context context, int vmId, RomInfo romInfo, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, boolean hasExtension) {
        super(context, vmId, romInfo, envInfo, propertyInfo, hasExtension);
    }

    @Override
    public int startVm(VMOSEngineEventCallback callback) throws Exception {
        int pid = super.startVm(callback);
        if (pid > 0) {
            VMKrnTools.vmkrntools_init(envInfo.getDisplayWidth(), envInfo.getDisplayHeight());
            if (needWindowResetup) {
                showWindow(windowSurface, windowWidth, windowHeight);
            }
        }
        return pid;
    }

    @Override
    public void showWindow(Surface surface, int width, int height) {
        VMKrnTools.vmkrntools_resetup_window(surface, width, height);
    }

    @Override
    public void flushFramebuffer() {
        VMKrnTools.vmkrntools_reflushFramebuffer();
    }
}
