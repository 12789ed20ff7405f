/*
 * Wraps a directory so that its free bytes can be read through StatFs when asked, for the app's
 * files dir or for external storage.
 */
package com.galtator.virtual.ktx

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.File

/** Free space of the storage volumes the app uses. */
object DiskInfoProvider {
    class DiskInfo(private val dir: File) {
        fun availableBytes(): Long = try {
            StatFs(dir.path).availableBytes
        } catch (e: IllegalArgumentException) {
            // StatFs rejects an invalid or absent path; the result then reads as 0.
            0L
        }
    }

    fun internalStorage(context: Context) = DiskInfo(context.filesDir)

    fun externalStorage(context: Context) = DiskInfo(Environment.getExternalStorageDirectory())
}
