/*
 * A bottom sheet with two tabs for choosing what to install: apps taken from the device, and
 * package files of the listed extensions. Either choice adds InstallQueueInfo entries to
 * AppInstallQueue and then dismisses the sheet. The file path first reads app details on the IO
 * dispatcher, then enqueues and dismisses on the main thread.
 */
package com.galtator.virtual.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galtator.virtual.R
import com.galtator.virtual.databinding.FragmentInstallAppBinding
import com.galtator.virtual.ktx.showToast
import com.galtator.virtual.manager.AppInstallQueue
import com.galtator.virtual.model.InstallQueueInfo
import com.galtator.virtual.repository.AppRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galtator.virtual.ui.dialog.bottomsheet.BottomSheetDialog
import com.galtator.virtual.ui.model.FileInfoItem
import com.galtator.virtual.ui.view.viewpager.SimpleFragmentPageAdapter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstallAppFragment : BaseCompatBottomSheetDialogFragment<FragmentInstallAppBinding>() {
    /**
     * This replaces the base dialog without calling super, so the base show listener and
     * setupBottomSheet never run here. Instead the peek height goes onto a new behavior, and
     * isDraggable is never applied.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        val behavior = BottomSheetBehavior<View>()
        behavior.peekHeight = peekHeight
        dialog.setBehavior(behavior)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getText(R.string.installTitle))

        val appsFragment = ImportDeviceAppFragment().apply {
            // The listener gets a collection of selected items, and every item is enqueued before
            // a single toast and dismissal.
            setListener {
                for (item in it) {
                    // A selected app with no source path throws a NullPointerException here, and
                    // this stops the loop partway.
                    val sourcePath = item.appInfo.sourcePath!!
                    val packageName = item.appInfo.packageName
                    val appName = item.appInfo.appName
                    val length = item.appInfo.length
                    val iconUri = item.appInfo.iconUri
                    AppInstallQueue.enqueue(InstallQueueInfo(sourcePath, packageName, appName, length, iconUri))
                }
                view.context.showToast(R.string.addedToQueue)
                // Dismissing with state loss allowed avoids an exception if the host has already
                // saved its state.
                this@InstallAppFragment.dismissAllowingStateLoss()
            }
        }
        val filesFragment = DeviceFilesFragment.newInstance(
            extensions = arrayOf("apk", "xapk", "apks", "apkm")
        ).apply {
            setFileSelectionListener(object : FilesFragment.FileSelectionListener {
                override fun onDirectoryChanged(fragment: Fragment, path: String, absoluteFile: File) {
                }

                override fun onFileClicked(fragment: Fragment, fileItem: FileInfoItem) {
                    // The job runs in the files fragment's lifecycleScope, so it is cancelled if
                    // that child fragment is destroyed first. The file is read on IO, and the
                    // queue and dismissal are handled on Main.
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        // When the file cannot be read as an app, appInfo is null, and the entry
                        // is still queued with a null name and icon.
                        val appInfo = AppRepository.getInstalledInfoFromFile(fileItem.absolutePath)
                        withContext(Dispatchers.Main) {
                            // The package name is left to its default; it is not known before install.
                            AppInstallQueue.enqueue(
                                InstallQueueInfo(
                                    fileItem.absolutePath,
                                    appName = appInfo?.appName, length = fileItem.size,
                                    iconUri = appInfo?.iconUri
                                )
                            )
                            this@InstallAppFragment.dismissAllowingStateLoss()
                        }
                    }
                }
            })
        }

        // mapOf keeps insertion order, so keys and values line up as tab titles and pages: device
        // apps first, then files.
        val fragments = mapOf(
            getText(R.string.deviceApps) to appsFragment,
            getText(R.string.deviceFiles) to filesFragment
        )

        binding.viewPager.run {
            adapter = SimpleFragmentPageAdapter(
                childFragmentManager, fragments.values.toList(), fragments.keys.toList()
            )
            offscreenPageLimit = 0
        }
        // The tab labels come from the adapter's page titles, which are the map keys passed above.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentInstallAppBinding {
        return FragmentInstallAppBinding.inflate(inflater)
    }
}
