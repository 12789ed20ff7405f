package com.galtator.virtual.model

/**
 * One APK in the install queue; status 2 queued, 3 installing, 4 failed.
 */
data class InstallQueueInfo(
    val filepath: String,
    val packageName: String? = null,
    val appName: String? = null,
    val length: Long = 0,
    val iconUri: String? = null,
    var status: Int = 0,
)
