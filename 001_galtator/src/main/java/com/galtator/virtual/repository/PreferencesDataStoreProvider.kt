package com.galtator.virtual.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The "settings" DataStore (AppModule's one per process), for AppSettingsRepository.
 */
object PreferencesDataStoreProvider {
    @JvmStatic
    fun provide(context: Context): DataStore<Preferences> = AppModule.provideSettingsDataStore(context)
}
