/*
 * Drives the virtual machine's lifecycle for the UI. It installs or upgrades the ROM from bundled
 * assets, builds the environment and property configuration, starts the VM through the engine
 * client, and reports progress through LiveData fields. A single listener, engineListener, turns
 * (type, state, extras) events into LiveData posts. The model's own steps push events through that
 * same listener via sendEvent, so the UI treats engine-reported and locally raised progress alike.
 * startVmAsync runs the steps in a fixed order and stops at the first failing one; engine events
 * only arrive after registerEngineListener.
 */
package com.galtator.virtual.vmos

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.tencent.mmkv.MMKV
import com.galtator.event.VMOSEvent
import com.galtator.logger.Logger
import com.galtator.model.AndroidVersion
import com.galtator.model.LauncherConfig
import com.galtator.model.PreinstallConfig
import com.galtator.model.VMOSEnvInfo
import com.galtator.model.VMOSProperty
import com.galtator.model.VMOSPropertyInfo
import com.galtator.model.VMOSStateInfo
import com.galtator.model.VmConfig
import com.galtator.sdk.AppContext2
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.VmEventListener
import com.galtator.utils.FileUtils
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.context.GlobalConfigManager
import com.galtator.virtual.ktx.currentVmInfo
import com.galtator.virtual.ktx.json.JsonProvider
import com.galtator.virtual.ktx.json.parseJsonObject
import com.galtator.virtual.ktx.prepareEnv
import com.galtator.virtual.ktx.vmStatus
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ktx.vmRootDir
import com.galtator.virtual.manager.AppInstallQueue
import com.galtator.virtual.manager.ResourceManager
import com.galtator.virtual.release.ReleaseLogger
import com.galtator.virtual.repository.AppModule
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Settings come from the injected AppSettingsViewModel and are read as current LiveData values at
 * the moment each decision is made, such as whether to post launcherReady or which pass-throughs
 * and launcher filters to apply.
 */
@HiltViewModel
class VmViewModel @Inject constructor(
    application: Application,
    // hilt构造方法注入
    private val settingsViewModel: AppSettingsViewModel,
) : AndroidViewModel(application) {

    /** AppModule's: the scope of the one instance, which lives as long as the process. */
    private val viewModelScope get() = AppModule.singletonScope

    /**
     * True while the VM is starting or reports a non-shutdown status. Set false on a shutdown
     * status or by stopVm.
     */
    val loading: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    /**
     * Posted 2 when a start or ROM install begins, and 1 after any start, install or upgrade
     * error.
     */
    val progressStep: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }
    /**
     * Localized text for the current step; install and upgrade messages embed the percentage from
     * the event's "progress" extra.
     */
    val progressMessage: MutableLiveData<String> by lazy {
        MutableLiveData()
    }
    /**
     * Posted true when a start finishes, or immediately by startVmAsync if the VM is already
     * running; nothing here posts false.
     */
    val vmRunning: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    /**
     * Posted true both by a shutdown status event and directly by stopVm, so observers may receive
     * it twice for one stop.
     */
    val shutdown: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val launcherReady: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    /**
     * Filled from the "vm_orientation" extra of a finished event of type 1009.
     */
    val orientation: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }
    /**
     * Set when a finished event of type 42 carries the file-transfer launcher-intent name in its
     * "data" extra.
     */
    val customFileTrans: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    /**
     * Set when a finished event of type 42 carries the import launcher-intent name in its "data"
     * extra.
     */
    val customImport: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }

    /**
     * MMKV store with id "assistant", opened on first access.
     */
    val assistantStore: MMKV by lazy {
        MMKV.mmkvWithID("assistant")
    }

    /**
     * 监听虚拟机事件
     */
    private val engineListener = VmEventListener { target, type, state, extras ->
        if (VMOSEvent.STATE_FINISH == state) {
            // Finished events: a start marks the VM running, a status event decides between
            // shutdown and loading, type 42 flags a launcher-intent function, and type 1009
            // carries orientation.
            if (VMOSEvent.TYPE_START == type) {
                vmRunning.postValue(true)
                // launcherReady is posted on start only when fullscreenEnabled is true.
                if (settingsViewModel.fullscreenEnabled.value == true) {
                    launcherReady.postValue(true)
                }

            } else if (VMOSEvent.TYPE_STATUS == type) {
                // Every status that isShutdown rejects, for example a running or starting status,
                // re-posts loading as true.
                val vmStatus = extras.getInt("status")
                if (VMOSStateInfo.isShutdown(vmStatus)) {
                    // 关闭时候删除缓存中的安装任务
                    AppInstallQueue.clearAll()
                    shutdown.postValue(true)
                    loading.postValue(false)
                } else {
                    loading.postValue(true)
                }
            } else if (42 == type) {
                val funcName = extras.getString("data")
                if ("com.galtator.virtual.launcherintent.CustomFileTrans" == funcName) {
                    customFileTrans.value = true
                } else if ("com.galtator.virtual.launcherintent.CustomImport" == funcName) {
                    customImport.value = true
                }
            } else if (1009 == type) {
                orientation.value = extras.getInt("vm_orientation")
            }
        } else if (VMOSEvent.STATE_PROGRESS == state) { // 进度
            // Bundle.getInt yields 0 for a missing key, so a progress event without "progress"
            // shows 0%.
            val progress = extras.getInt("progress")
            if (VMOSEvent.TYPE_INSTALL_ROM == type) {
                progressMessage.postValue(AppContext.resources.getString(
                    R.string.install_progress,
                    progress))
            } else if (VMOSEvent.TYPE_UPGRADE_ROM == type) {
                progressMessage.postValue(AppContext.resources.getString(
                    R.string.upgrade_progress,
                    progress))
            }
        } else if (VMOSEvent.STATE_START == state) { // 开始
            // Only start and install beginnings move progressStep to 2; an upgrade beginning is
            // reported through its progress event instead.
            if (VMOSEvent.TYPE_START == type) {
                loading.postValue(true)
                progressStep.postValue(2)
                progressMessage.postValue(AppContext.resources.getString(R.string.starting_vm))
            } else if (VMOSEvent.TYPE_INSTALL_ROM == type) {
                progressStep.postValue(2)
                progressMessage.postValue(AppContext.resources.getString(R.string.install_progress,
                    0))
            }
        } else if (VMOSEvent.STATE_ERROR == state) { // 失败
            // Every failure kind sets step 1 and differs only in message; the "code" and "message"
            // extras put by installRom and upgradeRom are not read here.
            if (VMOSEvent.TYPE_START == type) {
                progressStep.postValue(1)
                progressMessage.postValue(AppContext.resources.getString(R.string.start_vm_failed))
            } else if (VMOSEvent.TYPE_INSTALL_ROM == type) {
                progressStep.postValue(1)
                progressMessage.postValue(AppContext.resources.getString(R.string.install_failed))

            } else if (VMOSEvent.TYPE_UPGRADE_ROM == type) {
                progressStep.postValue(1)
                progressMessage.postValue(AppContext.resources.getString(R.string.upgrade_failed))
            }
        }
    }

    /**
     * Without this call only the locally raised events from sendEvent reach the LiveData fields.
     */
    fun registerEngineListener() {
        VmosManager.getInstance().addVmEventListener(engineListener)
    }

    fun unregisterEngineListener() {
        VmosManager.getInstance().removeVmEventListener(engineListener)
    }

    /**
     * The stop call goes out after the UI posts; when vmEngineClient() returns null only the UI
     * state changes.
     */
    fun stopVm() {
        // 立刻通知ui关闭，不要等待环境回调
        shutdown.postValue(true)
        loading.postValue(false)
        vmEngineClient()?.stop()
    }

    /**
     * Order: running check, start event, engine stop, installRom, upgradeRom, launchVm. A false
     * from either ROM step ends the coroutine after that step has already reported its own error
     * event, if any.
     */
    fun startVmAsync() {
        val startTimestamp = SystemClock.uptimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            // An already running VM skips the whole sequence, including the loading indicator.
            if (VMOSStateInfo.isRunning(vmStatus())) {
                vmRunning.postValue(true)
                return@launch
            }
            // 立即激活加载中指示
            sendEvent(VMOSEvent.TYPE_START, VMOSEvent.STATE_START, Bundle())
            // 强制停止引擎
            vmEngineClient()?.stop()
            // 初始化环境
            if (!installRom()) {
                return@launch
            }
            if (!upgradeRom()) {
                return@launch
            }
            // 启动环境
            launchVm()
            // Logged whenever launchVm returns, whether or not the start itself succeeded.
            Logger.info("singleton start vm cost ${(SystemClock.uptimeMillis() - startTimestamp)}ms")
        }
    }

    /**
     * With force true, installRom reinstalls even when a ROM is already present; the engine is
     * stopped first in either case.
     */
    fun installRomAsync(force: Boolean = false) {
        GlobalScope.launch(Dispatchers.IO) {
            vmEngineClient()?.stop()
            installRom(force)
        }
    }

    /**
     * 安装ROM
     */
    private suspend fun installRom(force: Boolean = false): Boolean {
        try {
            val oldState = vmStatus()
            if (VMOSStateInfo.STATUS_INSTALLING == oldState) {
                return true
            }
            if (VMOSStateInfo.STATUS_NOT_INSTALLED != oldState && !force) {
                return true
            }
            // 安装进度0
            sendEvent(VMOSEvent.TYPE_INSTALL_ROM, VMOSEvent.STATE_PROGRESS, Bundle().apply {
                putInt("progress", 0)
            })
            val startTimestamp = SystemClock.uptimeMillis()
            prepareEnv()
            // 从assets复制rootfs
            val rootfsArchive = copyRootfs()
            VmosManager.getInstance().getVmClientLegacy(1)
            // Throwing here routes a missing client into the catch below, which reports an install
            // error.
            val engineClient = VmosManager.getInstance().getVmClient(1)
                ?: throw RuntimeException("engineClient is null")
            val result =
                engineClient.installRom(rootfsArchive.absolutePath,
                    force) { _: Int, _: String -> }

            Logger.debug("install rom cost ${(SystemClock.uptimeMillis() - startTimestamp)}ms $result")
            if (result.isSucceed) {
                return true
            }
        } catch (e: Exception) {
            sendEvent(VMOSEvent.TYPE_INSTALL_ROM, VMOSEvent.STATE_ERROR, Bundle().apply {
                putInt("code", -1)
                putString("message", e.message)
            })
            Logger.logException(e)
            ReleaseLogger.logException(e)
        }
        return false
    }

    /**
     * Compares the ROM version installed in the VM with "romVersion" in the bundled rootfs_info
     * JSON. For example, installed 3 and bundled 4 triggers an upgrade, while 4 and 4 returns
     * true. A missing value on either side also returns true.
     */
    private suspend fun upgradeRom(): Boolean {
        try {
            val inputStream = AppContext.context.assets.open("rootfs_info")
            val currentRomVersion = currentVmInfo()?.romInfo?.romVersion
            val newRomVersion =
                parseJsonObject(String(inputStream.use { it.readBytes() }))?.optInt("romVersion")
            if (currentRomVersion == null || newRomVersion == null || newRomVersion <= currentRomVersion) {
                return true
            }
            Logger.debug("rom upgrade $newRomVersion > $currentRomVersion")
            // 升级消息
            sendEvent(VMOSEvent.TYPE_UPGRADE_ROM, VMOSEvent.STATE_PROGRESS, Bundle().apply {
                putInt("progress", 0)
            })
            val rootfsArchive = copyRootfs()
            // A missing client throws into the catch, which posts an upgrade error and returns
            // false.
            val engineClient = vmEngineClient() ?: throw RuntimeException("engineClient is null")
            val result =
                engineClient.upgrade(rootfsArchive.absolutePath,
                    0) { _: Int, _: String -> }
            Logger.debug("\u865a\u62df\u673a\u5347\u7ea7\u7ed3\u675f ${result.message}")
            if (result.isSucceed) {
                return true
            }
        } catch (e: Exception) {
            sendEvent(VMOSEvent.TYPE_UPGRADE_ROM, VMOSEvent.STATE_ERROR, Bundle().apply {
                putInt("code", -1)
                putString("message", e.message)
            })
            Logger.logException(e)
            ReleaseLogger.logException(e)
        }
        return false
    }

    /**
     * Copies the rootfs.7z asset into filesDir, overwriting any earlier copy. If that copy throws
     * an IOException it copies rootfs.zip instead. A failure of the fallback propagates to the
     * installRom or upgradeRom catch.
     */
    private fun copyRootfs(): File {
        val startTimestamp = SystemClock.uptimeMillis()
        var rootfsArchive: File

        try {
            rootfsArchive = File(AppContext.context.filesDir, "rootfs.7z")
            val inputStream = AppContext.context.assets.open(rootfsArchive.name)
            inputStream.use { FileOutputStream(rootfsArchive).use { outputStream -> inputStream.copyTo(outputStream) } }
        } catch (e: IOException) {
            rootfsArchive = File(AppContext.context.filesDir, "rootfs.zip")
            val inputStream = AppContext.context.assets.open(rootfsArchive.name)
            inputStream.use { FileOutputStream(rootfsArchive).use { outputStream -> inputStream.copyTo(outputStream) } }
        }

        Logger.debug("copy assets ${rootfsArchive.absolutePath} ${(SystemClock.uptimeMillis() - startTimestamp)}ms")
        return rootfsArchive
    }

    /**
     * Both APKs are extracted on every call. Only the launcher is preinstalled through the config;
     * launcher-intent is installed after a successful start, and only if it is absent.
     */
    fun launchVm() {
        val startTimestamp = SystemClock.uptimeMillis()
        val launcherApk = ResourceManager.extractApk(AppContext.context, "launcher.apk")
        val launcherIntentApk = ResourceManager.extractApk(AppContext.context, "launcher-intent.apk")
        val preinstallConfigList =
            arrayListOf(PreinstallConfig.createPrivateApp(launcherApk.absolutePath,
                "Launcher3QuickStep",
                "Launcher3QuickStep.apk"))

        val brand = Build.BRAND // 手机品牌
        val productName = Build.MODEL
        // 构建虚拟机环境配置
        val vmEnvInfo = VMOSEnvInfo.generateEnvInfoByDefault(AndroidVersion.ANDROID_9_0, true)
        vmEnvInfo.apply {
            // 帧率、密度、分辨率
            this.fps = GlobalConfigManager.appSettings.fps
            this.displayDpi = GlobalConfigManager.appSettings.dpi
            this.displayWidth = GlobalConfigManager.appSettings.width
            this.displayHeight = GlobalConfigManager.appSettings.height
            // 影响 getprop[Build.Brand]
            this.brand = brand
            // 影响 getprop[Build.Model]
            this.model = productName
            // 影响 getprop[Build.Device]
            this.device = productName
            // Product reuses Build.MODEL and manufacturer reuses Build.BRAND, so the VM mirrors
            // the host identity in these fields.
            this.product = productName
            this.manufacturer = brand
        }

        val prop = VMOSPropertyInfo()
        // 相机直通
        prop.enableCameraPenetrate =
            settingsViewModel.cameraPenetrateEnabled.value == true
        // 剪切板直通
        prop.enableClipboardPenetrate =
            settingsViewModel.penetrateEnabled.value == true
        // 陀螺仪直通
        prop.enableGyroScopeSensorPenetrate =
            settingsViewModel.penetrateEnabled.value == true
        // Wi-Fi and battery state are never passed through, and the battery is reported at a fixed
        // 100.
        prop.setEnableWifiPenetrate(false)
        // 不直通电池状态
        prop.enableBatteryStatusPenetrate = false
        // 自定义电量
        prop.customBatteryLevel = 100
        prop.disableAbnormalStartupOptimization = true
        // 预装应用
        prop.setPreinstallConfig(preinstallConfigList)
        // 设置日志相关属性
        prop.setLogcatTagPrefix("vmosapp_")
        // 桌面背景壁纸
        prop.defaultWallpaperInVm = prepareWallpaper()
        // 自定义桌面配置
        prop.launcherConfig = buildLauncherConfig()
        // ROM debugging and logcat follow the host app's debuggable flag.
        prop.isDebugRomex = AppContext2.isDebuggable()
        prop.enableLogcat = AppContext2.isDebuggable()
        // Timeout 2 * 60 * 1000 = 120000 ms; the minimum required storage works out to 0 bytes.
        val vmConfig =
            VmConfig.Builder().setEnvInfo(vmEnvInfo).setPropertyInfo(prop).setStartTimeout(2 * 60 * 1000L)
                .setMinRequiredStorage(0 * 1024 * 1024L).build()

        // 启动虚拟机
        val engineClient = vmEngineClient()
        Logger.debug("vm engine client is connected " + engineClient?.isConnected())
        // A null client yields a null result, which takes the failure branch and is logged as
        // "null".
        val result = engineClient?.startVm(vmConfig)
        Logger.info("start vm finish cost ${(SystemClock.uptimeMillis() - startTimestamp)}ms $result ")

        if (result != null && result.isSucceed) {
            if (AppContext2.isDebuggable()) {
                // The ADB port 5666 is set only in debuggable builds.
                engineClient?.setProperty(VMOSProperty.KEY_PROP_ADB_PORT, 5666)
            }
            Logger.info("start vm to apps finish cost ${(SystemClock.uptimeMillis() - startTimestamp)}ms ")
            // Runs on the process-lived scope. Install happens only when isAppInstalled returns
            // exactly false, so a null client skips it.
            viewModelScope.launch(Dispatchers.Default) {
                // 未安装launcherintent时安装
                if (vmEngineClient()?.isAppInstalled("com.galtator.virtual.launcherintent") == false) {
                    vmEngineClient()?.installApk(launcherIntentApk.absolutePath)
                }
            }

        } else {
            val message = result?.message ?: "null"
            ReleaseLogger.logError("start vm failed",
                message,
                result?.let { JsonProvider.toJson(it) } ?: "null",
                null)
        }
    }

    /**
     * 准备默认壁纸，返回虚拟机内的路径
     */
    private fun prepareWallpaper(): String? {
        try {
            // The host file sits under vmRootDir at the same relative path that the VM sees. It is
            // copied only if missing, and any error makes the wallpaper null.
            val file = File(vmRootDir, "/data/local/tmp/default_wallpaper_20009.jpg")
            if (!file.exists()) {
                FileUtils.copyStream(AppContext.context.assets.open("default_wallpaper.jpg"), file)
            }
            return "/data/local/tmp/default_wallpaper_20009.jpg"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies the default filter list before adding entries, so the shared default stays unchanged.
     * Two input-method packages are always hidden, and the camera app is hidden unless camera
     * pass-through is on.
     */
    private fun buildLauncherConfig(): LauncherConfig {
        val launcherConfig = LauncherConfig()
        // 过滤输入法、相机
        val launcherPackageFilterList =
            ArrayList(LauncherConfig.DEFAULT_LAUNCHER_PACKAGE_FILTER_LIST)
        // 讯飞输入法应用
        launcherPackageFilterList.add("com.iflytek.inputmethod.oem")
        // 谷歌输入法
        launcherPackageFilterList.add("com.google.android.inputmethod.latin")
        // 未开启相机直通时隐藏相机
        if (settingsViewModel.cameraPenetrateEnabled.value != true) {
            launcherPackageFilterList.add("com.android.camera2")
        }
        launcherConfig.launcherPackageFilterList = launcherPackageFilterList
        launcherConfig.launcherIconShape = "rounded_corners"
        return launcherConfig
    }

    /**
     * Invokes the listener synchronously on the caller's thread with target 1, which the listener
     * ignores. Callers here send only start, install and upgrade events, all of which the listener
     * handles with postValue.
     */
    private fun sendEvent(type: Int, state: Int, extras: Bundle) {
        engineListener.onEvent(1, type, state, extras)
    }

    companion object
}
