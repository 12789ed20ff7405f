package com.galtator.exsocket.utils;

import java.io.Closeable;

public class IoUtils {
    /** Closes a stream, socket or session; null and a failing close are ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
