/*
 * Builds the VmViewModel by passing the application and an existing settings view model on to
 * AppModule's provider.
 */
package com.galtator.virtual.repository

import android.app.Application
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import com.galtator.virtual.vmos.VmViewModel

object VmViewModelProvider {
    /**
     * Static for Java callers, who must already hold the AppSettingsViewModel to pass in.
     */
    @JvmStatic
    fun provide(application: Application, settingsViewModel: AppSettingsViewModel): VmViewModel =
        AppModule.provideVmViewModel(application, settingsViewModel)
}
