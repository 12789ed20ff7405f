package com.galtator.virtual.ktx

import android.content.Context
import android.os.Looper
import com.galtator.env.EnvPaths
import com.galtator.model.VMOSInfo
import com.galtator.sdk.HookType
import com.galtator.sdk.VmEngineClient
import com.galtator.sdk.VmosManager
import com.galtator.provider.VmQueryHelper
import com.galtator.utils.FileUtils
import com.galtator.virtual.context.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** The app runs one VM. */
private const val VM_ID = 1

/**
 * The engine client of the app's VM: the connected one, else a new one when the server knows the
 * VM; null when it does not. On the main thread, which must not wait for the engine to connect, only
 * the client that exists (null when there is none).
 */
fun vmEngineClient(): VmEngineClient? = VmosManager.getInstance().run {
    if (Looper.myLooper() == Looper.getMainLooper()) getVmClient(VM_ID) else getOrCreateVmClient(VM_ID)
}

/** The VM's status code (1: not installed), as VMOSStateInfo.isRunning / isShutdown read it. */
fun vmStatus(): Int = VmosManager.getInstance().getVmStatusCode(VM_ID)

fun currentVmInfo(): VMOSInfo? = VmosManager.getInstance().getVmInfo(VM_ID)

/** The VM's root file system on the host: a path seen in the VM lies at the same path below it. */
val vmRootDir: File
    get() = EnvPaths.getVmDir(VM_ID)

/** Creates the VM's directories (the ones the server deletes with the VM) before a ROM install. */
fun prepareEnv() {
    listOf(
        EnvPaths.getVmDir(VM_ID),
        EnvPaths.getVmDataDir(VM_ID),
        EnvPaths.getVmConfigDir(VM_ID),
        EnvPaths.getVmLogDir(VM_ID),
        EnvPaths.getVmCacheDir(VM_ID),
        EnvPaths.getVmTempDir(VM_ID),
        EnvPaths.getVmImageDir(VM_ID),
    ).forEach { it.mkdirs() }
}

/** Drops the app's link to the VM and asks the server to stop it. */
fun releaseVm() {
    VmosManager.getInstance().disconnectVm(VM_ID)
}

/** Installs a plug-in package into the VM. */
suspend fun installHook(type: HookType, file: File, progress: (Int) -> Unit): Boolean =
    withContext(Dispatchers.IO) {
        VmosManager.getInstance().installPluginWithCallback(VM_ID, type, file) { p, _ -> progress(p) }
    }

/** Uninstalls a plug-in from the VM, restoring the files it replaced. */
suspend fun removeHook(type: HookType): Boolean = withContext(Dispatchers.IO) {
    VmosManager.getInstance().installPluginFromFile(VM_ID, type, null)
}

private fun rootPropertyFile() = File(vmRootDir, "/data/property/persist.root.enable")

/** Root in the VM: its persist.root.enable property file holds "1". */
fun isRootEnabled(context: Context): Boolean =
    rootPropertyFile().let { it.exists() && it.readText().trim() == "1" }

fun enableRoot(context: Context) = setRootEnabled(true)

fun disableRoot(context: Context) = setRootEnabled(false)

private fun setRootEnabled(enabled: Boolean) {
    val value = if (enabled) 1 else 0
    rootPropertyFile().apply { parentFile?.mkdirs() }.writeText(value.toString())
    // A running VM also takes the property at once.
    VmosManager.getInstance().getVmClient(VM_ID)?.setProperty("persist.root.enable", value)
}

/** Whether the VM's ROM can be rooted. */
fun Context.isRootSupported(): Boolean = VmQueryHelper.queryRomInfo(VM_ID)?.isSupportRoot() == true

private fun sdkPreferences() = AppContext.context.getSharedPreferences("sdk", Context.MODE_PRIVATE)

/** The SDK switch of the settings page. */
fun isSdkEnabled(): Boolean = sdkPreferences().getBoolean("enabled", false)

suspend fun reloadSdk() = withContext(Dispatchers.IO) { sdkPreferences().edit().putBoolean("enabled", true).commit() }

suspend fun resetSdk() = withContext(Dispatchers.IO) { sdkPreferences().edit().putBoolean("enabled", false).commit() }

/** The app's size (code and data) before API 26, where StorageStatsManager is missing. */
fun legacyStorageBytes(): Long = AppContext.context.applicationInfo.let {
    FileUtils.getSize(File(it.sourceDir)) + FileUtils.getSize(File(it.dataDir))
}
