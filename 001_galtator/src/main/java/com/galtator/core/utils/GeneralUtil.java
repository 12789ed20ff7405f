package com.galtator.core.utils;

import java.lang.reflect.Method;

public class GeneralUtil {

    /** A host system property, or the default when it is unset or can't be read. */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
