package com.galtator.virtual.viewmodel

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.galtator.sdk.HookType
import com.galtator.virtual.BuildConfig
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.ktx.disableRoot
import com.galtator.virtual.ktx.enableRoot
import com.galtator.virtual.ktx.installHook
import com.galtator.virtual.ktx.isRootEnabled
import com.galtator.virtual.ktx.isSdkEnabled
import com.galtator.virtual.ktx.removeHook
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.manager.ResourceManager
import com.galtator.virtual.repository.AppInfoRepository
import com.galtator.virtual.repository.AppModule
import com.galtator.virtual.repository.AppSettingsRepository
import com.galtator.virtual.response.AppConfigData
import com.galtator.virtual.response.NewVersionData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * ViewModel for the App Settings screen.
 */
@HiltViewModel
class AppSettingsViewModel @Inject constructor(
    application: Application,
    private val repository: AppSettingsRepository,
) : AndroidViewModel(application) {

    /** AppModule's: the scope of the one instance, which lives as long as the process. */
    private val viewModelScope get() = AppModule.singletonScope

    /**
     * LiveData of the SDK enabled state(Lazy loading) .
     */
    val sdkEnabledLive by lazy {
        // Lazy, so the SDK state is read on first access, not when the ViewModel is built.
        MutableLiveData(isSdkEnabled())
    }

    /**
     * LiveData of the ROOT enabled state(Lazy loading).
     */
    val rootEnabledLive by lazy {
        MutableLiveData(isRootEnabled(AppContext.context))
    }

    /**
     * LiveData of the new version(Lazy loading).
     */
    val newVersionLive by lazy {
        MutableLiveData<NewVersionData?>()
    }

    /**
     * Whether picture-in-picture is enabled.
     */
    val virtualEnabled = repository.virtualFlow().asLiveData()

    /**
     * Whether the root tool is installed in the VM.
     */
    val rootToolEnabled = repository.rootToolFlow().asLiveData()

    /**
     * Whether the VM goes full screen once it has started.
     */
    val fullscreenEnabled = repository.fullscreenFlow().asLiveData()

    /**
     * Whether the VM uses the host's camera (camera pass-through).
     */
    val cameraPenetrateEnabled = repository.cameraPenetrateFlow().asLiveData()

    /**
     * Whether the force mode is enabled.
     */
    val forceEnabled = repository.forceFlow().asLiveData()

    /**
     * Whether the VM shares the host's clipboard and gyroscope (pass-through).
     */
    val penetrateEnabled = repository.penetrateFlow().asLiveData()

    /**
     * Whether the current SDK is supported.
     */
    val isSdkSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Whether picture-in-picture is enabled.
     */
    val isVirtualEnabled: Boolean
        get() = isSdkSupported && virtualEnabled.value == true

    /**
     * Load the app config.
     */
    suspend fun loadAppConfig(): AppConfigData? = repository.loadConfig()

    /**
     * Fetch the current full-screen setting snapshot.
     */
    suspend fun fetchFullscreenEnabled(): Boolean = repository.fullscreenFlow().first()

    /**
     * Fetch the current unblocked state snapshot.
     */
    suspend fun fetchUnblocked(): Boolean = repository.unblockedFlow().first()

    /**
     * Set the blocked state.
     */
    suspend fun setUnblocked(unblocked: Boolean) {
        repository.setUnblocked(unblocked)
    }

    /**
     * Set the full-screen-on-start option.
     */
    fun setFullscreenEnabled(enabled: Boolean) {
        viewModelScope.launch { repository.setFullscreen(enabled) }
    }

    /**
     * Refresh the current root enabled state.
     */
    @MainThread
    fun refreshRootEnabled(context: Context) {
        // Assigns value directly, which is why this must run on the main thread.
        rootEnabledLive.value = isRootEnabled(context)
    }

    /**
     * Set picture-in-picture enabled/disabled.
     */
    fun setVirtualEnabled(enabled: Boolean) {
        viewModelScope.launch { repository.setVirtual(enabled) }
    }

    /**
     * Check the new version.
     */
    fun checkNewVersion() {
        // Runs on the IO dispatcher, so results go out through postValue rather than a direct
        // value assignment.
        viewModelScope.launch(Dispatchers.IO) {
            // Only versionCode values above this build's are kept; the same or a lower one counts as
            // no new version.
            val newVersion = AppInfoRepository.fetchNewVersion()?.takeIf {
                it.versionCode > BuildConfig.VERSION_CODE
            }
            // && binds tighter than ||, so null is posted when there is no result or when both
            // routeUri and downloadUrl are empty; a version with either one set is still posted.
            if (newVersion == null || newVersion.routeUri.isNullOrEmpty() && newVersion.downloadUrl.isNullOrEmpty()) {
                // No new version
                newVersionLive.postValue(null)
            } else {
                newVersionLive.postValue(newVersion)
            }
        }
    }

    /**
     * Reload the SDK.
     */
    fun reloadSdk() {
        viewModelScope.launch {
            com.galtator.virtual.ktx.reloadSdk()
            // Re-read after the reload finishes so the LiveData shows the resulting state.
            sdkEnabledLive.postValue(isSdkEnabled())
        }
    }

    /**
     * Reset the SDK.
     */
    fun resetSdk() {
        viewModelScope.launch {
            com.galtator.virtual.ktx.resetSdk()
            sdkEnabledLive.postValue(isSdkEnabled())
        }
    }

    /**
     * Set camera pass-through enabled/disabled.
     */
    fun setCameraPenetrateEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // The engine client is released before the option is saved; with no client, only the
            // option is stored.
            vmEngineClient()?.release()
            repository.setCameraPenetrate(enabled)
        }
    }

    /**
     * Set the SDK enabled/disabled.
     */
    fun setSdkOption(enabled: Boolean) {
        viewModelScope.launch {
            // The running engine is told first, then the option is persisted; with no client, only
            // the stored option changes.
            vmEngineClient()?.setSdkEnabled(enabled)
            repository.setSdkOption(enabled)
        }
    }

    /**
     * Set clipboard and gyroscope pass-through enabled/disabled.
     */
    fun setPenetrateEnabled(enabled: Boolean) {
        viewModelScope.launch {
            if (enabled) {
                // Only enabling it releases the engine client; disabling just saves the option.
                vmEngineClient()?.release()
            }
            repository.setPenetrate(enabled)
        }
    }

    /**
     * Set the root tool enabled/disabled.
     *
     * When enabling, extracts root_tool.zip and installs the root hook.
     * When disabling, removes the root hook.
     */
    fun setRootToolEnabled(enabled: Boolean) {
        viewModelScope.launch {
            if (enabled) {
                // The archive is extracted first because installHook takes the extracted path.
                val rootZip = ResourceManager.extract(AppContext.context, "root_tool.zip")
                installHook(
                    HookType.ROOT,
                    rootZip,
                    ::onRootProgress,
                )
            } else {
                removeHook(HookType.ROOT)
            }
            // Saved only after the install or removal call returns, in both branches.
            repository.setRootToolOption(enabled)
        }
    }

    /**
     * Passed to installHook as its progress callback; values are ignored.
     */
    private fun onRootProgress(progress: Int) {
        // Install progress is not used.
    }

    /**
     * Toggle the root enabled state.
     */
    @MainThread
    fun toggleRoot(context: Context) {
        // This does not update rootEnabledLive; refreshRootEnabled re-reads the state afterwards.
        if (isRootEnabled(context)) {
            disableRoot(context)
        } else {
            enableRoot(context)
        }
    }
}
