/*
 * Exposes the process-wide application Context and its Resources by reading AppContext2 on each
 * access instead of caching them.
 */
package com.galtator.virtual.context

import android.content.Context
import android.content.res.Resources
import com.galtator.sdk.AppContext2

/**
 * 获取全局 单例的ApplicationContext
 * */
object AppContext {
    val context: Context
        get() = AppContext2.getContext()

    val resources: Resources
        get() = context.resources

    const val FLAVOR_KERNEL = "kernel"
}
