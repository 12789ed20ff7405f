package com.galtator.core.utils;

import com.galtator.model.RomInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;

import java.util.List;

/** Passes the cells the VM sees to the listener set by the engine. */
public class GsmManagerUtil {
    public static final GsmManagerUtil INSTANCE = new GsmManagerUtil();
    public OnCellInfoChangeListener listener;

    public interface OnCellInfoChangeListener {
        void onCellInfoChange(List<SimulationCellInfo> cellInfoList);
    }

    public static GsmManagerUtil getInstance() {
        return INSTANCE;
    }

    public void startListener(OnCellInfoChangeListener listener, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, RomInfo romInfo) {
        this.listener = listener;
    }

    public void onCellInfoChange(List<SimulationCellInfo> cells) {
        if (listener != null) {
            listener.onCellInfoChange(cells);
        }
    }
}
