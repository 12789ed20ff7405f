package com.galtator.core.utils;

import android.hardware.Camera;

import org.json.JSONArray;
import org.json.JSONObject;

/** The host's cameras, as the engine reports them to the VM. */
public class CameraUtil {

    /** A JSON array of {id, facing, orientation}, one per host camera. */
    public static String CameraList() {
        JSONArray array = new JSONArray();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                array.put(new JSONObject().put("id", String.valueOf(i)).put("facing", info.facing).put("orientation", info.orientation));
            }
        } catch (Exception ignored) {
        }
        return array.toString();
    }
}
