package com.galtator.core;

import android.content.Context;

import com.galtator.logger.Logger;

/** The engine side's start in the server process: remembers the context and tells the app's processes. */
public class VMOSCore {
    public static Context context;

    public static void init(Context context) {
        VMOSCore.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Logger.info("VMOSCore init");
        EngineMonitor.notifyStarted(VMOSCore.context);
    }
}
