/*
 * Turns APK paths into InstalledInfo records and keeps a list of app shortcuts as JSON in a
 * key-value store. Package lookups either ask the engine client for a package's source path or
 * package list, or resolve a user-chosen file. A plain APK is used where it is, while a bundle is
 * opened as a zip and one inner APK is first copied to the cache directory. Each path then goes
 * through getInstalledInfo, which parses the archive with PackageManager and passes it to
 * buildInstalledInfo. Shortcut changes are read-modify-write: getShortcuts decodes the stored
 * list, callers change it, and saveShortcuts writes the whole list back under one key.
 */
package com.galtator.virtual.repository

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.manager.AppSignatureHelper
import com.galtator.virtual.ktx.json.JsonProvider
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ui.model.AppShortcutInfo
import com.galtator.virtual.ui.model.InstalledInfo
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * 应用仓库，负责已安装应用列表查询、安装包解析、APK路径提取、快捷方式存储等操作。
 *
 * @see InstalledInfo 安装包信息数据类
 */
object AppRepository {
    /**
     * Opens the MMKV instance only on the first access of storage, so loading this object does not
     * touch storage.
     */
    private val storageLazy = lazy { MMKV.mmkvWithID("assistant") }

    val storage: MMKV by storageLazy

    /**
     * 从安装包文件路径解析 [InstalledInfo]。
     *
     * @param filePath 安装包文件路径
     * @return 解析成功返回 [InstalledInfo]，失败返回 `null`
     */
    fun getInstalledInfoFromFile(filePath: String): InstalledInfo? {
        // Files chosen by the user are parsed without the launcher filter, so the launcher's own
        // package is still reported here; an unsupported extension or a failed extraction gives
        // null.
        val context = AppContext.context
        val packageManager = context.packageManager
        val sourceDir = resolveApkPath(context, filePath) ?: return null
        return getInstalledInfo(packageManager, sourceDir, false)
    }

    /**
     * 根据包名查询已安装的应用信息。
     *
     * @param packageName 应用包名
     * @return 应用信息或 `null`
     */
    fun getInstalledInfo(packageName: String): InstalledInfo? {
        val context = AppContext.context
        val packageManager = context.packageManager
        // Null when no engine client is available or the engine has no source path for the
        // package.
        val vmEngine = vmEngineClient() ?: return null
        val sourceDir = vmEngine.getSourceDir(packageName) ?: return null
        return getInstalledInfo(packageManager, sourceDir)
    }

    /**
     * 获取所有已安装的应用列表。
     *
     * @param includeSystem 传给引擎的列表查询参数
     * @return 应用信息列表
     */
    fun getInstalledList(includeSystem: Boolean = true): List<InstalledInfo> {
        val context = AppContext.context
        val packageManager = context.packageManager
        // A missing engine and a null listing both give an empty list rather than null.
        val vmEngine = vmEngineClient() ?: return emptyList()
        val packages = vmEngine.listPackages(includeSystem) ?: return emptyList()
        // Packages whose archive PackageManager cannot parse, and the launcher package, are
        // dropped instead of failing the whole list.
        return packages.mapNotNull { getInstalledInfo(packageManager, it) }
    }

    /**
     * 清空所有快捷方式数据。
     */
    fun clearShortcuts() {
        saveShortcuts(emptyList())
    }

    /**
     * 移除指定包名的快捷方式。
     *
     * @param packageNames 要移除的包名列表
     * @return 是否传入了有效的包名
     */
    fun removeShortcuts(vararg packageNames: String?): Boolean {
        // Null arguments are ignored; a call with no names, or only nulls, returns false and
        // leaves storage untouched.
        val names = packageNames.filterNotNull()
        if (names.isEmpty()) {
            return false
        } else {
            // Every shortcut whose package name matches any given name is removed, duplicates
            // included, and the rest is written back in one save.
            val remaining = getShortcuts().filterNot { names.contains(it.packageName) }
            saveShortcuts(remaining)
            return true
        }
    }

    fun buildInstalledInfo(
        packageInfo: PackageInfo,
        packageManager: PackageManager,
        sourceDir: String
    ): InstalledInfo {
        // The !! throws if the parsed package has no application info. The archive path is set on
        // that object, which the caller's PackageInfo shares, so PackageManager can load the label
        // from this file.
        val applicationInfo = packageInfo.applicationInfo!!
        applicationInfo.sourceDir = sourceDir
        applicationInfo.publicSourceDir = sourceDir
        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
        val packageName = packageInfo.packageName
        // Size of the APK file itself in bytes; a missing file reads as 0.
        val fileSize = File(sourceDir).length()
        // Debuggable only when the FLAG_DEBUGGABLE bit is set in the application flags.
        val isDebuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val signature = AppSignatureHelper.getSignature(packageInfo)
        return InstalledInfo(packageName, appName, fileSize, sourceDir, isDebuggable, signature)
    }

    /**
     * Picks one inner APK from a bundle and copies it to a file of that bundle's own in the output
     * directory (a queued bundle's icon is read from it later), replacing an earlier extraction of
     * the same bundle. Only IOException is caught and turned into null.
     */
    fun extractBaseApk(sourceFilePath: String, outputDirPath: String): String? {
        val sourceFile = File(sourceFilePath)
        // The name is the bundle's file name plus the hex hash of its absolute path. For example,
        // a hash of 0x1f3a turns /sdcard/game.xapk into game.xapk-1f3a.apk, and a negative hash
        // gives eight hex digits. The same path always maps to the same file.
        val outputFile = File(outputDirPath, "${sourceFile.name}-${Integer.toHexString(sourceFile.absolutePath.hashCode())}.apk")
        return try {
            ZipFile(sourceFile).use { zipFile ->
                val zipEntries = Collections.list(zipFile.entries()).filter { entry ->
                    entry.name.endsWith(".apk", true)
                }
                var firstEntry: ZipEntry? = null
                var named: ZipEntry? = null
                var largest: ZipEntry? = null
                var baseNamedEntry: ZipEntry? = null
                val sourceName = sourceFile.nameWithoutExtension.lowercase()

                // One pass records the first APK, the last one whose name contains the bundle's
                // lowercase base name, and the largest by recorded size, where the first of equal
                // sizes wins. An entry whose name contains base.apk ends the pass at once, since
                // it outranks all others.
                for (entry in zipEntries) {
                    if (firstEntry == null) {
                        firstEntry = entry
                    }

                    val entryName = entry.name.lowercase()
                    if (entryName.contains("base.apk")) {
                        baseNamedEntry = entry
                        break
                    }

                    if (entryName.contains(sourceName)) {
                        named = entry
                    }

                    if (largest == null || entry.size > largest.size) {
                        largest = entry
                    }
                }

                // 第一个清单中不含 split 的 APK 视为主包
                val nonSplitEntry = zipEntries.firstOrNull { isBaseApkEntry(zipFile, it) }

                // Priority is an entry named like base.apk, then the first entry whose manifest
                // lacks the split attribute, then the largest, then one containing the bundle's
                // file name, then the first APK.
                val targetEntry = baseNamedEntry ?: nonSplitEntry ?: largest ?: named ?: firstEntry
                // Null only when the bundle holds no entry ending in .apk.
                if (targetEntry == null) {
                    null
                } else {
                    // outputStream truncates an existing file, so a stale copy is fully replaced
                    // rather than partly overwritten.
                    zipFile.getInputStream(targetEntry).use { inputStream ->
                        outputFile.outputStream().use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                    outputFile.absolutePath
                }
            }
        } catch (e: IOException) {
            // A file that is not a valid zip raises ZipException, which is an IOException, so it
            // also ends here as null.
            e.printStackTrace()
            null
        }
    }

    fun getInstalledInfo(
        packageManager: PackageManager,
        sourceDir: String,
        excludeLauncher: Boolean = true
    ): InstalledInfo? {
        val packageInfo = packageManager.getPackageArchiveInfo(sourceDir, 0)
        // 排除启动器中转包
        val filteredInfo =
            if (excludeLauncher && packageInfo?.packageName == "com.galtator.virtual.launcherintent") {
                null
            } else {
                packageInfo
            }
        return filteredInfo?.let { buildInstalledInfo(it, packageManager, sourceDir) }
    }

    /**
     * Reads the entry as a zip of its own and scans its entries for the manifest; a missing
     * manifest, an unreadable entry or any exception gives false, so such APKs are never picked as
     * the non-split entry.
     */
    fun isBaseApkEntry(zipFile: ZipFile, entry: ZipEntry): Boolean =
        try {
            zipFile.getInputStream(entry).use { inputStream ->
                ZipInputStream(inputStream).use { zipInputStream ->
                    var nextEntry = zipInputStream.nextEntry
                    while (nextEntry != null) {
                        if (nextEntry.name.equals(
                                "AndroidManifest.xml",
                                ignoreCase = true
                            )
                        ) {
                            // Only the first read, at most 1024 bytes, is searched. An empty read
                            // counts as not a base APK. The binary manifest's strings are UTF-16,
                            // each after its length: a split has the string "split", the name of
                            // the attribute that names it.
                            val buffer = ByteArray(1024)
                            val bytesRead = zipInputStream.read(buffer)
                            if (bytesRead > 0) {
                                return !String(buffer, 0, bytesRead, Charsets.UTF_16LE).contains("\u0005split\u0000")
                            } else {
                                return false
                            }
                        }
                        nextEntry = zipInputStream.nextEntry
                    }
                    false
                }
            }
        } catch (e: Exception) {
            false
        }

    /**
     * A missing key and JSON that fails to parse both give an empty list, so a corrupt value is
     * treated as no shortcuts. The result is a fresh mutable copy that callers may edit before
     * saving.
     */
    fun getShortcuts(): ArrayList<AppShortcutInfo> {
        val jsonStr = storage.getString("shortcuts", null)
        if (jsonStr != null) {
            val list: List<AppShortcutInfo>? = try {
                val parsed: List<AppShortcutInfo> = JsonProvider.gson()
                    .fromJson(jsonStr, object : TypeToken<List<AppShortcutInfo>>() {}.type)
                parsed
            } catch (e: Exception) {
                null
            }
            if (list != null) {
                return ArrayList(list)
            }
        }
        return arrayListOf()
    }

    fun resolveApkPath(context: Context, path: String): String? {
        return when {
            // Extension checks ignore case; a plain .apk path is returned as given, without
            // checking that the file exists.
            path.endsWith(".apk", true) -> path
            // Bundles are extracted into the cache directory, one file per bundle path, so
            // repeated calls overwrite the same file.
            listOf(".apks", ".xapk", ".apkm").any { ext ->
                path.endsWith(ext, true)
            } -> extractBaseApk(path, context.cacheDir.absolutePath)
            else -> null
        }
    }

    fun saveShortcuts(shortcuts: List<AppShortcutInfo>?) {
        // A null list is stored as an empty JSON array, and each save replaces the whole stored
        // list.
        storage.putString("shortcuts", JsonProvider.toJson(shortcuts ?: emptyList<AppShortcutInfo>()))
    }
}
