/*
 * Wraps one private preferences file: long writes use commit, which blocks until stored, and
 * missing keys read as 0.
 */
package com.galtator.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One preferences file. */
public class SharedPreferencesUtil {
    public final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putLongValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        // 0 is also what a missing key gives, so a stored 0 can't be told from an unset key.
        return preferences.getLong(key, 0L);
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
