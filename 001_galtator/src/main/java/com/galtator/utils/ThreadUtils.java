package com.galtator.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The main thread's handler and one background thread for small tasks (kept in order). */
public class ThreadUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static void run(Runnable task) {
        WORKER.execute(task);
    }
}
