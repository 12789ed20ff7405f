/*
 * Starts the application. VmosManager setup runs in every process. Only the main process also
 * initializes MMKV, starts the keep-alive service and the install-queue worker, loads settings and
 * initializes the assistant SDK. Every process then runs ExtensionInitializer through AndroidX
 * Startup.
 */
package com.galtator.virtual

import androidx.startup.AppInitializer
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.galtator.assistant.sdk.AssistantSdk
import com.galtator.logger.Logger
import com.galtator.sdk.AppContext2
import com.galtator.sdk.VmosManager
import com.galtator.virtual.manager.AppInstallQueue
import com.galtator.virtual.release.ExtensionInitializer
import com.galtator.virtual.release.ReleaseLogging
import com.galtator.virtual.repository.AppSettingsRepository
import com.galtator.virtual.service.KeepAliveService
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class MainApplication : Hilt_MainApplication() {

    @Inject
    lateinit var appSettingsRepository: AppSettingsRepository

    override fun onCreate() {
        super.onCreate()
        VmosManager.initialize(this, Logger.LoggerBuilder(false).build(ReleaseLogging.ReleaseLogHandler()), null)
        if (AppContext2.isMainProcess()) {
            MMKV.initialize(this, MMKVLogLevel.LevelNone)
            KeepAliveService.start(this)
            AppInstallQueue.startWorker()
            // Hilt injects appSettingsRepository inside super.onCreate, so this call must stay
            // after it.
            appSettingsRepository.load()
            AssistantSdk.initialize(
                this,
                appName = "Example Client",
                debug = false,
            )
        }
        AppInitializer.getInstance(this).initializeComponent(ExtensionInitializer::class.java)
    }

}
