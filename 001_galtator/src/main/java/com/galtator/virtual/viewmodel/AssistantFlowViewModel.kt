/*
 * Assembles the cards for an assistant screen and the VM performance figures shown on them.
 * getAssistantItems builds them in a fixed order: a shortcut card (type 2), a dashboard card (type
 * 3), then image cards (type 4). The dashboard combines install-queue tasks with
 * VmPerformanceInfo. That info merges app storage size, free internal and external space, and
 * per-package memory summed from the VM's process list. Image cards come from a bundled raw
 * resource, read synchronously. A suspend variant reads them from AppInfoRepository instead. Both
 * paths pass through pickPreferredImages. Load failures end in an empty list and do not propagate.
 */
package com.galtator.virtual.viewmodel

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.storage.StorageManager
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galtator.logger.Logger
import com.galtator.model.VMOSStateInfo
import com.galtator.sdk.AppContext2
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.ktx.DiskInfoProvider
import com.galtator.virtual.ktx.json.JsonProvider
import com.galtator.virtual.ktx.legacyStorageBytes
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ktx.vmStatus
import com.galtator.virtual.manager.AppInstallQueue
import com.galtator.virtual.repository.AppInfoRepository
import com.galtator.virtual.repository.AppRepository
import com.galtator.virtual.response.AssistantData
import com.galtator.virtual.ui.model.AppShortcutInfo
import com.galtator.virtual.ui.model.AssistantFlowItem
import com.galtator.virtual.ui.model.ImageFlowInfo
import com.galtator.virtual.ui.model.InstallTaskInfo
import com.galtator.virtual.ui.model.InstalledInfo
import com.galtator.virtual.ui.model.PackageMemoryInfo
import com.galtator.virtual.ui.model.ShortcutFlowInfo
import com.galtator.virtual.ui.model.VmDashboardInfo
import com.galtator.virtual.ui.model.VmPerformanceInfo
import java.util.Locale

class AssistantFlowViewModel : ViewModel() {

    val shortcutsLiveData: MutableLiveData<List<AppShortcutInfo>> by lazy {
        MutableLiveData<List<AppShortcutInfo>>()
    }

    // One image per route; prefers .jpg/.jpeg for Chinese locales, .png otherwise
    fun pickPreferredImages(images: List<ImageFlowInfo?>?): List<ImageFlowInfo> {
        // Null entries and a null list both collapse to empty here, so the rest only sees real
        // images.
        val list = images.orEmpty().filterNotNull()
        if (list.isEmpty()) {
            return emptyList()
        }

        // The choice depends on the current default locale, so the same data can yield different
        // files after a locale change.
        val prefersZh = Locale.getDefault().language == "zh"
        val extensionFilter: (ImageFlowInfo) -> Boolean = { image ->
            val uri = image.imageUri.orEmpty().lowercase(Locale.ROOT)
            if (prefersZh) uri.endsWith(".jpg") || uri.endsWith(".jpeg") else uri.endsWith(".png")
        }

        // distinctBy keeps the first entry per trimmed route, which preserves input order. For
        // example, in a zh locale with routes [A.png, A.jpg, B.png], A resolves to A.jpg and B
        // falls back to B.png.
        return list
            .distinctBy { it.routeUri.orEmpty().trim() }
            .map { item ->
                val routeUri = item.routeUri.orEmpty().trim()
                val sameTarget = list.filter { it.routeUri.orEmpty().trim() == routeUri }
                // first() cannot fail here, because the current item is itself among the entries
                // with the same route.
                sameTarget.firstOrNull { extensionFilter(it) } ?: sameTarget.first()
            }
    }

    fun getAppStorageBytes(): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageStatsManager =
                AppContext.context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            val storageManager =
                AppContext.context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // Stats are queried for the volume holding filesDir and for the UID that AppContext2
            // reports.
            val storageStats = storageStatsManager.queryStatsForUid(
                storageManager.getUuidForPath(AppContext.context.filesDir),
                AppContext2.getUid()
            )
            // The reported size is data plus cache plus app bytes.
            storageStats.dataBytes + storageStats.cacheBytes + storageStats.appBytes
        } else {
            legacyStorageBytes()
        }
    }

    fun getAssistantItems(): ArrayList<AssistantFlowItem> {
        val startTimeMillis = SystemClock.uptimeMillis()
        return ArrayList<AssistantFlowItem>().apply {
            add(buildShortcutItem())
            add(buildDashboardItem())
            addAll(loadImageItems())
        }.also {
            Logger.log("load assistant data ${SystemClock.uptimeMillis() - startTimeMillis}ms")
        }
    }

    // Item types: 2 = shortcuts, 3 = dashboard, 4 = image
    fun loadImageItems(): List<AssistantFlowItem> {
        // This outer catch covers failures to read the resource or decode the Base64 and returns
        // no images.
        return try {
            val bytes = AppContext.resources
                .openRawResource(R.raw.assistantData)
                .readBytes()
            val json = String(
                Base64.decode(bytes, Base64.NO_WRAP),
                charset = Charsets.UTF_8,
            )
            // A JSON parse failure becomes null rather than an exception, and pickPreferredImages
            // turns that into an empty list.
            val assistantData = try {
                JsonProvider.gson().fromJson(json, AssistantData::class.java)
            } catch (e: Exception) {
                null
            }

            pickPreferredImages(assistantData?.images)
                .map { image -> AssistantFlowItem(4, image) }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    suspend fun loadImageItemsSuspend(): List<AssistantFlowItem> {
        return try {
            // A null result or a thrown exception both give an empty list, matching the
            // synchronous loader.
            val assistantData = AppInfoRepository.fetchAssistantInfo()

            pickPreferredImages(assistantData?.images)
                .map { image -> AssistantFlowItem(4, image) }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun buildShortcutItem(): AssistantFlowItem {
        return AssistantFlowItem(
            2,
            ShortcutFlowInfo(AppRepository.getShortcuts())
        )
    }

    fun buildDashboardItem(): AssistantFlowItem {
        // Performance info is computed before the install tasks are read, and it is the slow part:
        // it covers storage queries and the VM process list.
        val performanceInfo = buildPerformanceInfo()
        return AssistantFlowItem(
            3,
            VmDashboardInfo(InstallTaskInfo(AppInstallQueue.getTasks()), performanceInfo)
        )
    }

    fun buildPerformanceInfo(): VmPerformanceInfo {
        val startTimeMillis = SystemClock.uptimeMillis()
        val installedList = AppRepository.getInstalledList()
        val launcherIntentPackages = listOf("com.galtator.virtual.launcherintent")
        val appStorageBytes = getAppStorageBytes()
        val internalStorageInfo = DiskInfoProvider.internalStorage(AppContext.context)
        val externalStorageInfo = DiskInfoProvider.externalStorage(AppContext.context)
        var systemMemoryBytes = 0L
        // When the VM is not running, no process data is read, systemMemoryBytes stays 0 and the
        // package list is empty.
        val packageList = if (VMOSStateInfo.isRunning(vmStatus())) {
            val processInfos = vmEngineClient()?.processInfoList().orEmpty()
            val packageGroups = HashMap<String, PackageMemoryInfo>()

            for (processInfo in processInfos) {
                // The total counts every process, including those folded into the "android" group.
                systemMemoryBytes += processInfo.pss.toLong()
                // The part after a colon is dropped, so "pkg:remote" and "pkg" share one group; a
                // name without a colon is kept whole.
                val packageName = processInfo.processName.substringBefore(":")
                // This is a linear search of the installed list for each process.
                val installedInfo = installedList.firstOrNull { it.packageName == packageName }
                // Processes without a known app (and the launcher intent host) are counted as "android"
                val appInfo = if (installedInfo == null || launcherIntentPackages.contains(installedInfo.packageName)) {
                    InstalledInfo(
                        packageName = "android",
                        appName = "Android",
                        iconUri = "android.resource://${AppContext.context.packageName}/${R.drawable.defaultIcon}"
                    )
                } else {
                    installedInfo
                }
                val appName = appInfo.appName
                val groupKey = appInfo.packageName
                val group = packageGroups[groupKey]
                if (group == null) {
                    // The first process seen for a key creates its group. Only the "android" group
                    // is marked as not displaying memory.
                    packageGroups[groupKey] = PackageMemoryInfo(
                        packageName = groupKey,
                        sumPss = processInfo.pss.toLong(),
                        appName = appName,
                        iconUri = appInfo.iconUri,
                        isDisplayMemory = groupKey != "android"
                    )
                } else {
                    // Later processes of the same package add their pss to the existing group.
                    group.sumPss += processInfo.pss.toLong()
                }
            }

            packageGroups.values.toMutableList().apply {
                if (size > 1) {
                    // Groups are sorted by descending sumPss, so a group at 300 comes before one
                    // at 120.
                    sortWith(Comparator { lhs, rhs -> rhs.sumPss.compareTo(lhs.sumPss) })
                }
            }
        } else {
            mutableListOf()
        }

        return VmPerformanceInfo(
            packageStorageSize = appStorageBytes,
            internalStorageAvailableBytes = internalStorageInfo.availableBytes(),
            systemMemoryUsedBytes = systemMemoryBytes,
            externalStorageAvailableBytes = externalStorageInfo.availableBytes(),
            packageMemoryList = packageList
        ).also {
            Logger.log("load vm performance -> $it")
        }
    }
}
