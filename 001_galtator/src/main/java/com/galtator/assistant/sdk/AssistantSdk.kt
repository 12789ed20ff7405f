/*
 * Sets up the assistant SDK at startup. It stores the debug flag, opens the SDK's preferences
 * storage and records the app name. On Android P and later it also lifts hidden-API restrictions.
 */
package com.galtator.assistant.sdk

import android.content.Context
import android.os.Build
import com.galtator.assistant.sdk.utils.AssistantStorage
import com.galtator.assistant.sdk.utils.SdkConfig
import org.lsposed.hiddenapibypass.HiddenApiBypass

object AssistantSdk {
    fun initialize(context: Context, appName: String, debug: Boolean) {
        SdkConfig.setOptions(SdkConfig.SdkOptions(debug))
        AssistantStorage.init(context.applicationContext)
        AssistantStorage.setAppName(appName)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Exempt every hidden API from restrictions (all class signatures start with "L")
            HiddenApiBypass.addHiddenApiExemptions("L")
        }
    }
}
