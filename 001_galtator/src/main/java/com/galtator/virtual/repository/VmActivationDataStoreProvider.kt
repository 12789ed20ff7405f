package com.galtator.virtual.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The "vm_activation" DataStore (AppModule's one per process), for VmActivationViewModel.
 */
object VmActivationDataStoreProvider {
    @JvmStatic
    fun provide(context: Context): DataStore<Preferences> = AppModule.provideVmActivationDataStore(context)
}
