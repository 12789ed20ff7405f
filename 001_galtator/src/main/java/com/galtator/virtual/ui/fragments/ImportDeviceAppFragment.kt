/*
 * Lists the device's user-installed apps in a grid so the user can pick some to import, and hands
 * the picks to a registered listener. onViewCreated loads the list at once when the
 * GET_INSTALLED_APPS permission is already granted, and otherwise only after a grant. loadAppList
 * scans packages through getInstalledApps on a background dispatcher and tags each one from the
 * current selection and AppInstallQueue. It then builds the adapter on the main thread. The import
 * button reads that adapter, so it does nothing until a non-empty list has loaded.
 */
package com.galtator.virtual.ui.fragments

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galtator.virtual.databinding.FragmentImportAppBinding
import com.galtator.virtual.manager.AppInstallQueue
import com.galtator.virtual.manager.AppSignatureHelper
import com.galtator.virtual.model.ImportAppInfo
import com.galtator.virtual.ui.adapters.ImportAppAdapter
import com.galtator.virtual.ui.model.InstalledInfo
import com.galtator.virtual.ui.view.EmptyLayoutKit
import com.galtator.virtual.ui.view.LoadingLayoutKit
import java.io.File
import kotlin.comparisons.compareValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDeviceAppFragment : BaseCompatFragment<FragmentImportAppBinding>() {
    /**
     * Stays null until setListener is called, and onImportClick then clears the selection without
     * delivering it.
     */
    private var listener: AppSelectionListener? = null
    /**
     * Null until a load finds at least one app, and replaced on every later load. Its selection is
     * read before each rebuild so that picks carry over by package name.
     */
    private var adapter: ImportAppAdapter? = null
    /**
     * Applied only as the remove duration of the grid's item animator.
     */
    private val animationDuration = 100L
    fun interface AppSelectionListener {
        fun onAppsSelected(apps: List<ImportAppInfo>)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnImport.setOnClickListener(::onImportClick)

        // When the permission is denied, loadAppList is never called, so neither the loading view
        // nor the empty view appears.
        if (XXPermissions.isGranted(view.context, "com.android.permission.GET_INSTALLED_APPS")) {
            loadAppList(view.context)
        } else {
            XXPermissions.with(requireContext())
                .permission("com.android.permission.GET_INSTALLED_APPS")
                .request(
                    object : OnPermissionCallback {
                        // Denial is ignored, which leaves the grid empty with no message.
                        override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                        }

                        override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                            loadAppList(view.context)
                        }

                    }
                )
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentImportAppBinding {
        // Inflated without the container, so no parent layout params are applied to the root.
        return FragmentImportAppBinding.inflate(inflater)
    }

    /**
     * The loading view is shown on the calling thread. The package scan runs on
     * Dispatchers.Default, and all view changes wait for the switch back to Dispatchers.Main.
     */
    private fun loadAppList(context: Context) {
        LoadingLayoutKit.controller.show(binding.root)
        lifecycleScope.launch(Dispatchers.Default) {
            // On the first load the adapter is null and this list is empty, so no app starts with
            // status 1.
            val selectedApps = adapter?.getSelectedApps() ?: emptyList()
            val apps =
                getInstalledApps(context)
                    .map {
                        val isSelected = selectedApps.any { selected ->
                            selected.appInfo.packageName == it.packageName
                        }
                        // Status codes: 1 for selected, 2 for an app waiting in AppInstallQueue, 3
                        // for one it is installing, 0 otherwise. Selection is checked first, so a
                        // selected app that is also queued gets 1.
                        val status = if (isSelected) {
                            1
                        } else if (AppInstallQueue.isQueued(it.packageName)) {
                            2
                        } else if (AppInstallQueue.getTasks().any { task -> task.packageName == it.packageName && task.status == 3 }) {
                            3
                        } else {
                            0
                        }
                        ImportAppInfo(appInfo = it, status = status)
                    }
            withContext(Dispatchers.Main) {
                if (apps.isNotEmpty()) {
                    // The grid uses four columns, so 9 apps fill two full rows and one item of a
                    // third.
                    binding.recyclerView.layoutManager = GridLayoutManager(context, 4)
                    val itemAnimator = DefaultItemAnimator()
                    itemAnimator.removeDuration = animationDuration

                    binding.recyclerView.itemAnimator = itemAnimator
                    val importAppAdapter = ImportAppAdapter(apps)
                    // Each tap flips one item. The button is enabled exactly when at least one app
                    // is selected, so deselecting the last one disables it.
                    importAppAdapter.setOnItemClickListener { _, _, position ->
                        importAppAdapter.toggleSelection(position)
                        binding.btnImport.isEnabled = importAppAdapter.getSelectedApps().isNotEmpty()
                    }
                    adapter = importAppAdapter
                    binding.recyclerView.adapter = adapter
                } else {
                    // An empty scan shows the empty layout instead of a grid. The loading view is
                    // hidden in both branches.
                    EmptyLayoutKit.controller.show(binding.root)
                }
                LoadingLayoutKit.controller.hide(binding.root)
            }
        }

    }

    private fun onImportClick(view: View) {
        adapter?.let {
            val apps = it.getSelectedApps()
            listener?.onAppsSelected(apps)
            // The selection is cleared after delivery, and the button stays disabled until the
            // next tap selects something.
            it.clearSelection()
            binding.btnImport.isEnabled = false
        }
    }

    fun setListener(listener: AppSelectionListener) {
        this.listener = listener
    }

    fun getInstalledApps(context: Context): List<InstalledInfo> {
        val packageManager = context.packageManager
        val packages = packageManager.getInstalledPackages(0)
        return packages.mapNotNull {
            try {
                // The app's own package is always left out.
                if (context.packageName == it.packageName) {
                    return@mapNotNull null
                }
                val applicationInfo = it.applicationInfo ?: return@mapNotNull null

                // Any package with the FLAG_SYSTEM bit set is dropped.
                if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0) {
                    return@mapNotNull null
                } else {
                    val packageName = it.packageName
                    val file = File(applicationInfo.sourceDir)
                    val appName = applicationInfo.loadLabel(packageManager).toString()
                    // Split APKs are referenced by their directory, single APKs by file path
                    val sourceDir = if (it.splitNames == null) file.absolutePath else file.parent
                    val isDebuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
                    val signature = AppSignatureHelper.getSignature(it)
                    // The size passed here is the length of sourceDir's file only, even when
                    // sourceDir names a folder.
                    return@mapNotNull InstalledInfo(
                        packageName,
                        appName,
                        file.length(),
                        sourceDir,
                        isDebuggable,
                        signature
                    )
                }


            } catch (e: Exception) {
                // A failure while reading one package drops only that package, and the scan goes
                // on with the rest.
                e.printStackTrace()
            }
            return@mapNotNull null
        }.sortedWith(AppNameComparator())
    }


    /**
     * Sorts with the natural ordering of appName through compareValues, which puts null names
     * first.
     */
    class AppNameComparator : Comparator<InstalledInfo> {
        override fun compare(app1: InstalledInfo, app2: InstalledInfo): Int {
            return compareValues(app1.appName, app2.appName)
        }
    }
}
