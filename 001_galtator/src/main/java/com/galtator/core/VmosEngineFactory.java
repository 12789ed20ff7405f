/*
 * Picks the VM manager implementation from the ROM config's solution tag.
 */
package com.galtator.core;

import android.content.Context;

import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;

public class VmosEngineFactory {
    public static VmManagerBase create(
            Context context,
            int vmId,
            RomInfo config,
            VMOSEnvInfo envInfo,
            VMOSPropertyInfo propertyInfo,
            boolean hasExtension) {
        // A KERNEL tag selects KernelVmEngine and every other tag VmBootstrap; the tag is the
        // receiver of equals, so config and its tag must be non-null.
        if (config.getVMOSSolutionTag().equals(RomInfo.VMOSSolutionTag.KERNEL)) {
            return new KernelVmEngine(context, vmId, config, envInfo, propertyInfo, hasExtension);
        } else {
            return new VmBootstrap(
                    context,
                    vmId,
                    config,
                    envInfo,
                    propertyInfo,
                    hasExtension);
        }
    }
}
