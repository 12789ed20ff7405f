/*
 * Keeps the SDK's state in one device-protected SharedPreferences file, plus an app name held in
 * memory. init must run before the pairing-key methods, because they read the lateinit
 * sPreferences and throw if it is unset.
 */
package com.galtator.assistant.sdk.utils

import android.content.Context
import android.content.SharedPreferences

object AssistantStorage {
    const val STORAGE_NAME = "v_assistant_storage"
    const val APP_NAME = "v_assistant_app"
    const val PAIRING_DONE_KEY = "PARING_DONE_RSA_PRIVATE_KEY"

    lateinit var sPreferences: SharedPreferences
    private var appName: String = APP_NAME

    fun init(context: Context) {
        sPreferences = getProtectedSharedPreferences(
            context,
            STORAGE_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * apply writes asynchronously, so the key is readable at once but may reach disk later.
     */
    fun savePairingKey(rsaPrivateKeyBase64: String) {
        sPreferences.edit().putString(PAIRING_DONE_KEY, rsaPrivateKeyBase64).apply()
    }

    fun getPairingKey(): String? {
        return sPreferences.getString(PAIRING_DONE_KEY, "")
    }

    fun setAppName(value: String) {
        // An empty value keeps the current name, which starts as APP_NAME.
        if (value.isEmpty()) return
        appName = value
    }

    fun getAppName(): String {
        return appName
    }
}
