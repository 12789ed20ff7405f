package com.galtator.core;

import android.os.Handler;

import com.galtator.logger.Logger;

/**
 * While enabled, an uncaught exception on a thread other than the handler's is logged and does not end the engine
 * process; on the handler's thread it goes on to the previous handler.
 */
public class CrashGuard implements Thread.UncaughtExceptionHandler {
    public static final CrashGuard INSTANCE = new CrashGuard();
    public Thread.UncaughtExceptionHandler previous;
    public Handler handler;
    public int vmIndex;

    public static CrashGuard getInstance() {
        return INSTANCE;
    }

    public synchronized void enable(Handler handler, int vmIndex) {
        this.handler = handler;
        this.vmIndex = vmIndex;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public synchronized void release() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        handler = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger.error("vm " + vmIndex + " crash on " + thread.getName() + ": " + error);
        Handler h = handler;
        if ((h == null || thread == h.getLooper().getThread()) && previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
