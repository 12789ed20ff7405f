package com.galtator.virtual.ui.model

import android.app.ActivityManager
import android.content.Context
import com.galtator.virtual.context.AppContext

/**
 * Storage and memory use for the dashboard: the app's storage bytes against what it can reach
 * (its bytes plus the free internal storage), and the VM's memory against the device's RAM.
 */
data class VmPerformanceInfo(
    val packageStorageSize: Long,
    val internalStorageAvailableBytes: Long,
    var systemMemoryUsedBytes: Long,
    val externalStorageAvailableBytes: Long,
    var packageMemoryList: List<PackageMemoryInfo>,
    val deviceMemorySize: Long = ActivityManager.MemoryInfo().also {
        (AppContext.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }.totalMem,
) {
    val deviceStorageSize: Long get() = packageStorageSize + internalStorageAvailableBytes
}
