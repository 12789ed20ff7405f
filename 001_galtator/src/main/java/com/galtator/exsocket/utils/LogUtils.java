/*
 * Thin wrappers over android.util.Log: info and warn always log under the fixed TAG, while error
 * and debug take the caller's own tag.
 */
package com.galtator.exsocket.utils;

import android.util.Log;

public class LogUtils {
    public static final String TAG = "EXVMOS";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void debug(String tag,String message){
        Log.d(tag, message);
    }
}
