package com.galtator.virtual.ui.model

/**
 * Memory used by one app's processes in the VM. isDisplayMemory is false for the "android" group
 * (processes of no known app), which can't be stopped.
 */
data class PackageMemoryInfo(
    val packageName: String,
    var sumPss: Long,
    val appName: String,
    val iconUri: String?,
    val isDisplayMemory: Boolean,
)
