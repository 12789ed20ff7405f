/*
 * Opens SharedPreferences in device-protected storage, which Android makes readable before the
 * user first unlocks the device. If opening the file throws IllegalStateException, an empty
 * preferences object is returned instead.
 */
package com.galtator.assistant.sdk.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

fun createDeviceProtectedContext(context: Context): Context {
    val deviceProtectedContext = context.createDeviceProtectedStorageContext()
    // The wrapper overrides only getSharedPreferences, and every other call goes to the
    // device-protected context.
    return object : ContextWrapper(deviceProtectedContext) {
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
            return try {
                super.getSharedPreferences(name, mode)!!
            } catch (e: IllegalStateException) {
                // Fall back to an empty preferences instance when the file can't be opened
                EmptySharedPreferences()
            }
        }
    }
}

fun getProtectedSharedPreferences(context: Context, spName: String, mode: Int): SharedPreferences {
    return createDeviceProtectedContext(context).getSharedPreferences(spName, mode)
}
