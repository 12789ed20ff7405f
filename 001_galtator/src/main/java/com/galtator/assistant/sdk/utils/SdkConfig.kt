package com.galtator.assistant.sdk.utils

import android.util.Log

/**
 * The SDK's options, set once by AssistantSdk.initialize. log writes only while debug is on.
 */
object SdkConfig {
    class SdkOptions(val debug: Boolean)

    private var options = SdkOptions(false)

    fun setOptions(options: SdkOptions) {
        this.options = options
    }

    fun log(message: String) {
        if (options.debug) Log.d("AssistantSdk", message)
    }
}
