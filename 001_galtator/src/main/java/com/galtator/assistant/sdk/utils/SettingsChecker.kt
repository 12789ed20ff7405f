package com.galtator.assistant.sdk.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.annotation.RequiresPermission

/**
 * Utility class for checking various system settings
 */
object SettingsChecker {

    /**
     * Check if Developer Options are enabled
     * @param context Application context
     * @return true if Developer Options are enabled, false otherwise
     */
    fun isDevelopmentSettingsEnabled(context: Context): Boolean {
        // A missing setting reads as 0, so a device that never set the flag reports disabled.
        return Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            0
        ) == 1
    }

    /**
     * Check if Wireless ADB is enabled
     * @param context Application context
     * @return true if Wireless ADB is enabled, false otherwise
     */
    fun isAdbWifiEnabled(context: Context): Boolean {
        // Only the exact value 1 counts as enabled. A missing key is treated as 0.
        return Settings.Global.getInt(
            context.contentResolver,
            "adb_wifi_enabled",
            0
        ) == 1
    }

    /**
     * Check if the device is connected to a WiFi network
     * @param context Application context
     * @return true if connected to WiFi, false otherwise
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isWifiConnected(context: Context): Boolean {
        // Returns false instead of throwing when the service is unavailable.
        @Suppress("DEPRECATION")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false

        // No active network counts as not connected.
        @Suppress("DEPRECATION")
        val networkInfo = connectivityManager.activeNetworkInfo ?: return false
        // Only the active network is checked. WiFi present alongside active mobile data reports
        // false.
        @Suppress("DEPRECATION")
        return networkInfo.type == ConnectivityManager.TYPE_WIFI
    }
}
