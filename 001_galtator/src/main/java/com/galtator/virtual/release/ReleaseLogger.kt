package com.galtator.virtual.release

import android.util.Log

/**
 * Release-side report of failures: each record goes to the log under its own tag.
 */
object ReleaseLogger {
    private const val TAG = "release"

    fun record(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun logException(throwable: Throwable) = record(throwable)

    fun logError(title: String, message: String, detail: String, throwable: Throwable?) {
        Log.e(TAG, "$title: $message\n$detail", throwable)
    }
}
