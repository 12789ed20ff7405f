/*
 * Builds an AppSettingsViewModel for a caller by handing the application and repository on to
 * AppModule's provider.
 */
package com.galtator.virtual.repository

import android.app.Application
import com.galtator.virtual.viewmodel.AppSettingsViewModel

object AppSettingsViewModelProvider {
    /**
     * Java callers reach provide() statically, without going through INSTANCE.
     */
    @JvmStatic
    fun provide(application: Application, repository: AppSettingsRepository): AppSettingsViewModel =
        AppModule.provideAppSettingsViewModel(application, repository)
}
