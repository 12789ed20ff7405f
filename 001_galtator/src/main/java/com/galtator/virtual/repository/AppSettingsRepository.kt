package com.galtator.virtual.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.galtator.virtual.response.AppConfigData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import javax.inject.Inject

/**
 * The app's settings in the "settings" DataStore, one key per settings switch: each switch's flow and the
 * setter it calls share that key. The remote app config is cached once loaded.
 */
class AppSettingsRepository @Inject constructor(private val dataStore: DataStore<Preferences>) {
    companion object {
        val KEY_FULLSCREEN = booleanPreferencesKey("fullscreen")
        val KEY_CAMERA_PENETRATE = booleanPreferencesKey("camera_penetrate")
        val KEY_ROOT_TOOL = booleanPreferencesKey("root_tool")
        val KEY_FORCE = booleanPreferencesKey("force")
        val KEY_VIRTUAL = booleanPreferencesKey("virtual")
        val KEY_WORKSPACE = booleanPreferencesKey("workspace")
        val KEY_UNBLOCKED = booleanPreferencesKey("unblocked")
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var config: AppConfigData? = null

    private fun flagFlow(key: Preferences.Key<Boolean>): Flow<Boolean> = dataStore.data.map { it[key] ?: false }

    /**
     * A flag that the app reads from its LiveData as a value (VmViewModel's VM start, the picture-in-picture check):
     * a StateFlow, made on first use once the stored value has been read, so that its asLiveData() holds that value
     * at once, with no observer.
     */
    private fun storedFlag(key: Preferences.Key<Boolean>): Lazy<StateFlow<Boolean>> =
        lazy { runBlocking { flagFlow(key).stateIn(scope) } }

    private val fullscreen by storedFlag(KEY_FULLSCREEN)
    private val cameraPenetrate by storedFlag(KEY_CAMERA_PENETRATE)
    private val penetrate by storedFlag(KEY_ROOT_TOOL)
    private val virtual by storedFlag(KEY_VIRTUAL)

    private suspend fun setFlag(key: Preferences.Key<Boolean>, value: Boolean) {
        dataStore.edit { it[key] = value }
    }

    /** Starts loading the remote app config in the background. */
    fun load() {
        scope.launch { loadConfig() }
    }

    suspend fun loadConfig(): AppConfigData? = config ?: AppInfoRepository.fetchAppConfig()?.also { config = it }

    fun fullscreenFlow() = fullscreen
    suspend fun setFullscreen(enabled: Boolean) = setFlag(KEY_FULLSCREEN, enabled)

    fun cameraPenetrateFlow() = cameraPenetrate
    suspend fun setCameraPenetrate(enabled: Boolean) = setFlag(KEY_CAMERA_PENETRATE, enabled)

    fun penetrateFlow() = penetrate
    suspend fun setPenetrate(enabled: Boolean) = setFlag(KEY_ROOT_TOOL, enabled)

    fun forceFlow() = flagFlow(KEY_FORCE)
    suspend fun setSdkOption(enabled: Boolean) = setFlag(KEY_FORCE, enabled)

    fun virtualFlow() = virtual
    suspend fun setVirtual(enabled: Boolean) = setFlag(KEY_VIRTUAL, enabled)

    fun rootToolFlow() = flagFlow(KEY_WORKSPACE)
    suspend fun setRootToolOption(enabled: Boolean) = setFlag(KEY_WORKSPACE, enabled)

    /** Whether the VM activation has been done (written by the activation page). */
    fun unblockedFlow() = flagFlow(KEY_UNBLOCKED)
    suspend fun setUnblocked(unblocked: Boolean) = setFlag(KEY_UNBLOCKED, unblocked)
}
