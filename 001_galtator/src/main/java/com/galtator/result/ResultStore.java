package com.galtator.result;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Results that the VM side delivers later under a key (an output path, or a name such as
 * "take_screenshot"); callers wait for them by the same key.
 */
public class ResultStore {
    /** How long get waits for a result. */
    public static final long DEFAULT_TIMEOUT = 5000L;

    /** Packages that may not be uninstalled. */
    public static final Set<String> PROTECTED_PACKAGES = new HashSet<>();

    private static final Map<String, Object> results = new HashMap<>();

    public static void put(String key, Object value) {
        synchronized (results) {
            results.put(key, value);
            results.notifyAll();
        }
    }

    /** Takes the result stored under key, waiting up to timeoutMillis; defaultValue otherwise. */
    @SuppressWarnings("unchecked")
    public static <T> T await(String key, long timeoutMillis, T defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (results) {
            while (!results.containsKey(key)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return defaultValue;
                }
                try {
                    results.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return defaultValue;
                }
            }
            return (T) results.remove(key);
        }
    }

    public static Object get(String key) {
        return await(key, DEFAULT_TIMEOUT, null);
    }

    public static boolean isProtected(String packageName) {
        return PROTECTED_PACKAGES.contains(packageName);
    }
}
