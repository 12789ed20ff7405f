package com.galtator.virtual.release

import android.content.Context
import androidx.startup.Initializer

/**
 * Runs once per process: uncaught exceptions are reported through ReleaseLogger before the previous handler
 * sees them.
 */
class ExtensionInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            ReleaseLogger.record(throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
