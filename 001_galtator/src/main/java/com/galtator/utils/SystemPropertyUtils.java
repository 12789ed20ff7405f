/*
 * Reads an Android system property by calling the hidden SystemProperties class through
 * reflection.
 */
package com.galtator.utils;

import java.lang.reflect.Method;

/** Reads Android system properties (android.os.SystemProperties, a hidden class). */
public class SystemPropertyUtils {
    public static String get(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is null.
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            // Any failure, from the class lookup to the invocation, returns the caller's default.
            return defaultValue;
        }
    }
}
