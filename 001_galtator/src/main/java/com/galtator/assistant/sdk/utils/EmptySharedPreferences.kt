package com.galtator.assistant.sdk.utils

import android.content.SharedPreferences

/**
 * Preferences with nothing in them: every read gives its default and the editor writes nothing.
 */
class EmptySharedPreferences : SharedPreferences {
    /**
     * Each call makes a new map, so a caller that fills it changes nothing seen by later calls.
     */
    override fun getAll(): MutableMap<String, *> = mutableMapOf<String, Any>()
    override fun getString(key: String?, defValue: String?): String? = defValue
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = defValues
    override fun getInt(key: String?, defValue: Int): Int = defValue
    override fun getLong(key: String?, defValue: Long): Long = defValue
    override fun getFloat(key: String?, defValue: Float): Float = defValue
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = defValue
    override fun contains(key: String?): Boolean = false
    override fun edit(): SharedPreferences.Editor = EmptyEditor()
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}

    private class EmptyEditor : SharedPreferences.Editor {
        /**
         * Each put returns this editor, so chained calls still compile and run while the value is
         * dropped.
         */
        override fun putString(key: String?, value: String?) = this
        override fun putStringSet(key: String?, values: MutableSet<String>?) = this
        override fun putInt(key: String?, value: Int) = this
        override fun putLong(key: String?, value: Long) = this
        override fun putFloat(key: String?, value: Float) = this
        override fun putBoolean(key: String?, value: Boolean) = this
        override fun remove(key: String?) = this
        override fun clear() = this
        /**
         * commit reports false because nothing was written; a caller that checks the result sees
         * the write as failed.
         */
        override fun commit(): Boolean = false
        override fun apply() {}
    }
}
