package com.galtator.assistant.sdk.utils

import android.content.ComponentName
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Extensions for opening system settings screens
 */
fun AppCompatActivity.openAccessibilitySettings() {
    // There is no try here, so an unresolved intent throws to the caller.
    val accessibilitySettingsIntent = Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS)
    startActivity(accessibilitySettingsIntent)
}

/**
 * Three intents are tried in turn. The first one that startActivity accepts ends the function
 * early.
 */
fun AppCompatActivity.openDeveloperSettings() {

    // startActivity throws when no activity resolves the intent, and that exception is what
    // triggers the next attempt.
    try {
        // Method 1: Direct action for Developer Settings
        val developerSettingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        startActivity(developerSettingsIntent)
        return
    } catch (e: Exception) {
        // Method 1 failed, continue to next method
    }

    try {
        // Method 2: Using ComponentName
        val componentName = ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings")
        val intent = Intent()
        intent.component = componentName
        intent.action = "android.intent.action.View"
        startActivity(intent)
        return
    } catch (e: Exception) {
        // Method 2 failed, continue to next method
    }

    // If this last attempt also fails, nothing opens and no error reaches the caller.
    try {
        // Method 3: Alternative action string
        val intent = Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
        startActivity(intent)
    } catch (e: Exception) {
        // All methods failed
    }
}
