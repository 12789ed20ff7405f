package com.galtator.virtual.ui.model

/**
 * An app as the pickers and lists show it: a device app, an APK file or an app in the VM.
 * sourcePath is the APK (or the folder of a split app); iconUri is where its icon loads from, the
 * APK itself unless given.
 */
data class InstalledInfo(
    val packageName: String,
    val appName: String,
    val length: Long = 0,
    val sourcePath: String? = null,
    val isDebuggable: Boolean = false,
    val signature: String? = null,
    val iconUri: String? = sourcePath,
)
