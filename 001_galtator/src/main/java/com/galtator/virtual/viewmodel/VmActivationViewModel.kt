/*
 * Drives a setup screen that checks device state and raises the activity manager's
 * max_phantom_processes setting through the device's own wireless ADB. The expected order is
 * startWirelessAdb to start the pairing and connect managers, then pairAdbWithCode to pair on the
 * pairing port and save the exported key, then applyMaxPhantomProcesses, which connects on the
 * connect port with that key, sends the device_config command and records the value in the
 * DataStore. refreshState runs the Wi-Fi, developer options, wireless debugging and
 * phantom-process checks on a background dispatcher and posts the results to five LiveData fields.
 * It also tells the shared AppSettingsViewModel whether the monitor flag is off or the stored
 * limit is raised. The managers and the open client are held in fields and released in onCleared.
 */
package com.galtator.virtual.viewmodel

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtator.assistant.sdk.adb.AdbManager
import com.galtator.assistant.sdk.adb.key.AdbKey
import com.galtator.assistant.sdk.utils.AssistantStorage
import com.galtator.assistant.sdk.utils.SdkConfig
import com.galtator.utils.SystemPropertyUtils
import com.galtator.virtual.context.AppContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import moe.shizuku.manager.adb.AdbPairingClient
import moe.shizuku.manager.adb.AdbClient

@HiltViewModel
class VmActivationViewModel @Inject constructor(
    @Named("VmActivationDataStore") private val dataStore: DataStore<Preferences>,
    private val settingsViewModel: AppSettingsViewModel
) : ViewModel() {

    /**
     * Set only by startWirelessAdb; pairAdbWithCode reads its port, so pairing returns false until
     * the manager has been started.
     */
    private var pairingManager: AdbManager? = null
    /**
     * Also set only by startWirelessAdb; connectLocalAdb takes its port from here.
     */
    private var connectManager: AdbManager? = null
    /**
     * Connection kept once connectLocalAdb succeeds; applyMaxPhantomProcesses reuses it instead of
     * reconnecting, and onCleared closes it.
     */
    private var shizukuAdb: AdbClient? = null

    /**
     * An absent value reads as 0, so a fresh store reports the limit as not raised.
     */
    private val maxPhantomKey = intPreferencesKey("max_phantom_processes")

    /**
     * These return the mutable objects themselves; refreshState and postMaxPhantomState are the
     * paths in this class that write them.
     */
    fun getWifiLiveData(): MutableLiveData<Boolean> = wifiLiveData
    fun getAdbWifiLiveData(): MutableLiveData<Boolean> = adbWifiLiveData
    fun getDevSettingsLiveData(): MutableLiveData<Boolean> = devSettingsLiveData
    fun getMonitorFlagLiveData(): MutableLiveData<Boolean> = monitorFlagLiveData
    fun getMaxPhantomLiveData(): MutableLiveData<Boolean> = maxPhantomLiveData

    fun openWifiSettings(context: Context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; a failed launch
            // is printed and ignored.
            context.startActivity(
                Intent(Settings.ACTION_WIFI_SETTINGS).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Connects to the local wireless ADB port using the key stored after pairing.
    @RequiresApi(Build.VERSION_CODES.R)
    fun connectLocalAdb(): Boolean {
        // A missing manager maps to 0, and any port of 0 or below gives false.
        val port = connectManager?.port ?: 0
        if (port <= 0) return false
        val pairingKeyValue = AssistantStorage.getPairingKey()
        if (pairingKeyValue.isNullOrBlank()) return false
        val key = AdbKey(pairingKeyValue, AssistantStorage.getAppName())
        // If connect() throws, shizukuAdb stays unset and the exception reaches the caller; once
        // connect() returns, the result is always true.
        return AdbClient("127.0.0.1", port, key).apply { connect() }.also {
            shizukuAdb = it
        }.let { true }
    }

    suspend fun fetchPhantomArticleUrl(): String? {
        // Null when the settings view model yields no config.
        val config = settingsViewModel.loadAppConfig()
        return config?.phantomProcsArticleUrl
    }

    /**
     * Any nonzero value counts as enabled; the default of 0 covers a missing setting.
     */
    fun isDevSettingsEnabled(): Boolean = try {
        Settings.Global.getInt(
            AppContext.context.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            0
        ) != 0
    } catch (_: Settings.SettingNotFoundException) {
        false
    }

    // The stored limit counts as raised once it reaches 256.
    suspend fun readMaxPhantomEnabled(): Boolean =
        (dataStore.data.first()[maxPhantomKey] ?: 0) >= 256

    fun isPhantomMonitorFlagOff(): Boolean = try {
        // An empty or null property means the flag was never overridden, which counts as not off.
        val flagValue = SystemPropertyUtils.get("persist.sys.fflag.override.settings_enable_monitor_phantom_procs", null)
        if (TextUtils.isEmpty(flagValue)) {
            false
        } else {
            // parseBoolean is true only for "true" in any letter case, so "false" or other text
            // such as "0" reports the monitor as off.
            !java.lang.Boolean.parseBoolean(flagValue)
        }
    } catch (_: Exception) {
        false
    }

    fun hasWifiTransport(): Boolean = try {
        val connectivityManager =
            AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives false rather than an exception.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun isAdbWifiEnabled(): Boolean {
        // Before Android 11 (R) this always reports false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        return try {
            // getInt without a default throws when the setting is absent, and the catch turns that
            // into false; only the value 1 counts as on.
            Settings.Global.getInt(AppContext.context.contentResolver, "adb_wifi_enabled") == 1
        } catch (_: Exception) {
            false
        }
    }

    fun pairAdbWithCode(pairingCode: String): Boolean {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
            val port = pairingManager?.port ?: 0
            if (port <= 0) return false
            // Each pairing attempt creates a fresh key; it is exported and saved for
            // connectLocalAdb only after the pairing client reports success.
            val key = AdbKey(null, AssistantStorage.getAppName())
            val paired = AdbPairingClient("127.0.0.1", port, pairingCode, key).start()
            if (paired) {
                val exported = key.exportKey()
                // A blank export is skipped, leaving storage as it was.
                if (!exported.isNullOrBlank()) {
                    AssistantStorage.savePairingKey(exported)
                }
            }
            return paired
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun refreshState() {
        // Runs off the main thread, hence postValue; the DataStore read suspends until the first
        // snapshot arrives.
        viewModelScope.launch(Dispatchers.Default) {
            wifiLiveData.postValue(hasWifiTransport())
            devSettingsLiveData.postValue(isDevSettingsEnabled())
            adbWifiLiveData.postValue(isAdbWifiEnabled())
            val monitorOff = isPhantomMonitorFlagOff()
            monitorFlagLiveData.postValue(monitorOff)
            val maxEnabled = readMaxPhantomEnabled()
            maxPhantomLiveData.postValue(maxEnabled)
            // Either route unblocks: for example, monitor flag off with no stored limit still
            // passes true.
            settingsViewModel.setUnblocked(monitorOff || maxEnabled)
        }
    }

    // Raises the phantom process limit over ADB, remembers it once sent and stops both ADB managers.
    suspend fun applyMaxPhantomProcesses() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        try {
            // Connects only when no client is held; a false result leaves shizukuAdb null, and a
            // thrown error goes to the catch below.
            if (shizukuAdb == null) {
                connectLocalAdb()
            }
            val adb = shizukuAdb
            // If no connection could be made (or it fails), no command is sent and no limit is
            // stored; both managers are stopped either way.
            if (adb != null) {
                adb.shellCommand("device_config put activity_manager max_phantom_processes $PHANTOM_PROCESS_VALUE", null)
                // The limit is recorded only after shellCommand returns without throwing.
                dataStore.edit { prefs -> prefs[maxPhantomKey] = PHANTOM_PROCESS_VALUE }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pairingManager?.stop()
        connectManager?.stop()
    }

    @MainThread
    fun postMaxPhantomState(isMaxPhantomProcesses: Boolean) {
        // Sets the value directly, so it must run on the main thread, unlike the postValue calls
        // in refreshState.
        maxPhantomLiveData.value = isMaxPhantomProcesses
    }

    fun openDevSettings(context: Context, splitScreen: Boolean = false) {
        try {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (splitScreen) {
                        // LAUNCH_ADJACENT is added on top of NEW_TASK to ask for the settings
                        // window beside the current one in split-screen.
                        flags = flags or Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openDeviceInfo(context: Context) {
        try {
            // As in openWifiSettings, NEW_TASK allows a non-Activity context and launch failures
            // are only printed.
            context.startActivity(
                Intent(Settings.ACTION_DEVICE_INFO_SETTINGS).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startWirelessAdb() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // Both managers are started together, so the pairing and connect ports can be learned in
        // any order; those of an earlier start are stopped first.
        pairingManager?.stop()
        connectManager?.stop()
        // The port listeners only log; pairAdbWithCode and connectLocalAdb read the port from each
        // manager instead.
        pairingManager = AdbManager(AppContext.context, AdbManager.Mode.TLS_PAIRING).apply {
            setPortListener {
                SdkConfig.log("adbParingPort: $it")
            }
            start()
        }
        connectManager = AdbManager(AppContext.context, AdbManager.Mode.TLS_CONNECT).apply {
            setPortListener {
                SdkConfig.log("adbConnectPort: $it")
            }
            start()
        }
    }

    override fun onCleared() {
        // Releases the ADB managers and any open client when the view model is destroyed.
        pairingManager?.stop()
        connectManager?.stop()
        shizukuAdb?.close()
    }

    companion object {
        /**
         * 0x400 is 1024, at least the 256 that readMaxPhantomEnabled checks, so once
         * applyMaxPhantomProcesses stores it the limit reads as raised.
         */
        private const val PHANTOM_PROCESS_VALUE = 0x400
    }

    // State LiveData (plain fields: no getter of theirs clashes with the get*LiveData functions)
    private val wifiLiveData = MutableLiveData<Boolean>()
    private val adbWifiLiveData = MutableLiveData<Boolean>()
    private val devSettingsLiveData = MutableLiveData<Boolean>()
    private val monitorFlagLiveData = MutableLiveData<Boolean>()
    private val maxPhantomLiveData = MutableLiveData<Boolean>()
}
