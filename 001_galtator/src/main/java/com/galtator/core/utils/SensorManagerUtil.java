/*
 * Sends sensor values to the VM through NativeUtil.SensorChanged, either one value per call or
 * every reading of the host's gyroscope. startListener and stopListener share the sensorManager
 * field under the instance lock, and the field doubles as the marker that a registration exists.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** The sensor values handed to the VM, by sensor type: those the engine is sent, and the host's gyroscope's. */
public class SensorManagerUtil implements SensorEventListener {
    public static final SensorManagerUtil INSTANCE = new SensorManagerUtil();
    public SensorManager sensorManager;

    public static SensorManagerUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void sendSensorValueMessage(int type, float value, boolean notify) {
        // The native side takes an array, so the single value is wrapped as one element.
        NativeUtil.SensorChanged(type, new float[]{value});
    }

    /** Passes the host's gyroscope on to the VM until stopListener. */
    public synchronized void startListener(Context context) {
        // Clears any earlier registration first, so a second start never leaves this listener
        // registered twice.
        stopListener();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Without a gyroscope nothing is registered, but sensorManager stays set, so stopListener
        // still runs its unregister call.
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public synchronized void stopListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Passes a copy because the framework may reuse the event and its values array for later
        // readings.
        NativeUtil.SensorChanged(event.sensor.getType(), event.values.clone());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
