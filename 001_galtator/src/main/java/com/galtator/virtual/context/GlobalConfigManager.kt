/*
 * Supplies the global display settings. On the first read of appSettings, it parses the JSON
 * stored in MMKV under "app_settings". If that entry is missing or fails to parse, it builds
 * defaults from the real screen size, density and default refresh rate. The lazy value is computed
 * once per process, so later writes to disk are not reflected in it.
 */
package com.galtator.virtual.context

import com.tencent.mmkv.MMKV
import com.galtator.core.utils.ScreenUtil
import com.galtator.sdk.AppContext2
import com.galtator.virtual.ktx.json.JsonProvider

/**
 * 全局配置管理
 * */
object GlobalConfigManager {
    private val mmkv: MMKV by lazy { MMKV.mmkvWithID("global_config") }

    /**
     * 全局设置 宽高、dpi、刷新率等参数
     */
    val appSettings: AppSettings by lazy { getAppSettingsFromDisk() ?: createDefaultSettings() }

    /**
     * 创建默认配置
     */
    fun createDefaultSettings(): AppSettings {
        val size = ScreenUtil.getScreenRealSize(AppContext2.getContext())
        return AppSettings(
            width = size.width,
            height = size.height,
            dpi = ScreenUtil.getScreenDensityDpi(),
            fps = ScreenUtil.getDefaultRefreshRate(AppContext2.getContext())
        )
    }

    /**
     * 从本地获取全局设置 宽高、dpi、刷新率等参数
     *
     * @return 可能为 null
     */
    fun getAppSettingsFromDisk(): AppSettings? {
        val json = mmkv.getString("app_settings", null) ?: return null
        return try {
            JsonProvider.gson().fromJson(json, AppSettings::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
