package com.galtator.core.utils;

import android.util.SparseArray;

/** The sensor values handed to the VM, by sensor type. */
public class SensorManagerUtil {
    public static final SensorManagerUtil INSTANCE = new SensorManagerUtil();
    public final SparseArray<Float> values = new SparseArray<>();

    public static SensorManagerUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void sendSensorValueMessage(int type, float value, boolean notify) {
        values.put(type, value);
    }
}
