package com.galtator.virtual.release

import android.util.Log
import com.galtator.logger.Logger

object ReleaseLogging {
    /**
     * Logger sink of release builds: errors that carry a Throwable are reported through ReleaseLogger.
     */
    class ReleaseLogHandler : Logger.LogHandler {
        override fun log(priority: Int, message: String?, error: Throwable?) {
            if (priority >= Log.ERROR && error != null) {
                com.galtator.virtual.release.ReleaseLogger.record(error)
            }
        }
    }
}
