package com.galtator.virtual.repository

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import com.galtator.virtual.vmos.VmViewModel
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Declared once as delegates so each file has a single DataStore per process. A second
     * DataStore on the same file fails when it is used.
     */
    val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
    val Context.vmActivationDataStore: DataStore<Preferences> by preferencesDataStore(name = "vm_activation")

    /**
     * The coroutine scope of the view models provided here as @Singleton, in place of their viewModelScope: each
     * ViewModelStore that asks gets the one instance, and the first store that is cleared would cancel that scope
     * for the rest of the process. The instance lives as long as the process, and so does this scope.
     */
    val singletonScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @Provides
    @Singleton
    fun provideAppSettingsViewModel(
        application: Application,
        repository: AppSettingsRepository
    ): AppSettingsViewModel {
        return AppSettingsViewModel(application, repository)
    }

    @Provides
    @Singleton
    @Named("SettingsDataStore")
    fun provideSettingsDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        return context.settingsDataStore
    }

    @Provides
    @Named("VmActivationDataStore")
    fun provideVmActivationDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        return context.vmActivationDataStore
    }

    /**
     * Receives the singleton AppSettingsViewModel, so both share one settings state.
     */
    @Provides
    @Singleton
    fun provideVmViewModel(
        application: Application,
        settingsViewModel: AppSettingsViewModel
    ): VmViewModel {
        return VmViewModel(application, settingsViewModel)
    }
}
