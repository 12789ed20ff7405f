/*
 * Hosts two file panes in a bottom sheet, one for device storage and one for the virtual machine,
 * and copies one file at a time between them. Each pane reports directory changes and file clicks
 * through selectionListener, which remembers the current directory of each side and turns a click
 * into a confirmation dialog. Clicking a device file imports it into the remembered VM directory,
 * and clicking a VM file exports it into the remembered device directory. After confirmation the
 * copy runs on the IO dispatcher behind a loading dialog that shows byte progress, then the
 * destination pane is reloaded on the main thread.
 */
package com.galtator.virtual.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.galtator.logger.Logger
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.databinding.FragmentFileTransferBinding
import com.galtator.virtual.ktx.formatBytes
import com.galtator.virtual.ktx.formatColored
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ui.dialog.AlertDialogKit
import com.galtator.virtual.ui.dialog.LoadingDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galtator.virtual.ui.dialog.bottomsheet.BottomSheetDialog
import com.galtator.virtual.ui.model.FileInfoItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileTransferFragment : BaseCompatBottomSheetDialogFragment<FragmentFileTransferBinding>() {

    /**
     * Target for exports, taken from the device pane's absolute File; it stays null until that
     * pane reports a directory, and while it is null or empty, VM file clicks do nothing.
     */
    private var deviceDirPath: String? = null
    /**
     * Target for imports, kept as the VM pane's path string as given; while null or empty, device
     * file clicks do nothing.
     */
    private var vmDirPath: String? = null

    // Each pane reports its current directory (the transfer target) and the file picked for transfer.
    private val selectionListener = object : FilesFragment.FileSelectionListener {
        override fun onDirectoryChanged(fragment: Fragment, path: String, absoluteFile: File) {
            // Any pane that is not a DeviceFilesFragment is treated as the VM side.
            if(fragment is DeviceFilesFragment) {
                deviceDirPath = absoluteFile.absolutePath
            }else{
                vmDirPath = path
            }
        }

        override fun onFileClicked(fragment: Fragment, item: FileInfoItem) {
            if(fragment is DeviceFilesFragment) {
                requestImport(item.absolutePath)
            }else {
                requestExport(item.path)
            }
        }
        
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentFileTransferBinding {
        return FragmentFileTransferBinding.inflate(inflater)
    }

    /**
     * Builds the dialog with a fresh BottomSheetBehavior whose peek height comes from the
     * inherited peekHeight.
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
        setTitle(getText(R.string.fileTransferTitle))

        try {
            // Registered before the transaction so both panes get selectionListener when they
            // attach; panes restored with the sheet (after a configuration change) attached
            // before this line, so they get it here, and are not added again.
            childFragmentManager.addFragmentOnAttachListener(::onFragmentAttached)
            childFragmentManager.fragments.forEach { onFragmentAttached(childFragmentManager, it) }
            // Panes are added only on first creation, tagged with their class names so
            // refreshFiles can find them again later.
            if (savedInstanceState == null) childFragmentManager.beginTransaction()
                .add(
                    R.id.deviceFilesContainer,
                    DeviceFilesFragment.newInstance(resources.getString(R.string.deviceStorageName)),
                    DeviceFilesFragment::class.java.name
                )
                .add(
                    R.id.vmFilesContainer,
                    VmFilesFragment.newInstance(),
                    VmFilesFragment::class.java.name
                )
                .commitAllowingStateLoss()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onFragmentAttached(fm: FragmentManager, fragment: Fragment) {
        // Fragments that are not FilesFragment are ignored, so only the two panes get the
        // listener.
        if (fragment is FilesFragment) {
            fragment.setFileSelectionListener(selectionListener)
        }
    }

    private fun requestImport(absolutePath: String) {
        confirmImport(absolutePath)
    }

    private fun requestExport(path: String) {
        confirmExport(path)
    }

    private fun confirmImport(deviceSrcPath: String) {
        // With no VM directory known yet the click is dropped without showing any dialog.
        if (vmDirPath.isNullOrEmpty()) {
            return
        }
        // A detached fragment has no context, so nothing is shown.
        val ctx = context ?: return
        AlertDialogKit.Builder(ctx)
            .setTitle(R.string.importConfirmTitle)
            .setMessage(formatColored(ctx.getString(R.string.importConfirmMessage), ContextCompat.getColor(AppContext.context, R.color.highlight), deviceSrcPath, vmDirPath!!))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm, { dlg, which -> onImportConfirmed(deviceSrcPath, dlg, which) })
            .create()
            .show()
    }

    private fun confirmExport(srcPathInVm: String) {
        // With no device directory known yet the click is dropped without showing any dialog.
        if (deviceDirPath.isNullOrEmpty()) {
            return
        }
        val ctx = context ?: return
        AlertDialogKit.Builder(ctx)
            .setTitle(R.string.exportConfirmTitle)
            .setMessage(formatColored(ctx.getString(R.string.exportConfirmMessage), ContextCompat.getColor(AppContext.context, R.color.highlight), srcPathInVm, deviceDirPath!!))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm, { dlg, which -> onExportConfirmed(srcPathInVm, dlg, which) })
            .create()
            .show()
    }

    /**
     * vmDirPath is read again here, when the user confirms, so the target is the directory open at
     * that moment rather than when the dialog appeared.
     */
    private fun onImportConfirmed(deviceSrcPath: String, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        importFile(deviceSrcPath, vmDirPath!!)
    }

    /**
     * deviceDirPath is read again at confirm time, like in onImportConfirmed.
     */
    private fun onExportConfirmed(srcPathInVm: String, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        exportFile(srcPathInVm, deviceDirPath!!)
    }

    /**
     * The loading dialog is shown on the calling thread before the coroutine starts; the coroutine
     * belongs to the fragment's lifecycleScope and is cancelled if the fragment is destroyed.
     */
    private fun exportFile(srcPathInVm: String, deviceTargetDir: String) {
        try {
            val ctx = requireContext()
            LoadingDialog.show(ctx, R.string.transferring)
            lifecycleScope.launch(Dispatchers.IO) {
                val destFile = File(deviceTargetDir, File(srcPathInVm).name)
                Logger.log("file transfer export [$srcPathInVm] -> [${destFile.path}]")
                // If vmEngineClient() returns null no transfer runs, but the loading dialog is still
                // dismissed and the pane still reloaded below.
                vmEngineClient()?.pullFile(srcPathInVm, destFile.path) { progress: Int, curr, total ->
                    reportProgress(progress, curr, total)
                }
                // Dialog and pane updates must run on the main thread, so the coroutine switches
                // back after the transfer returns.
                withContext(Dispatchers.Main) {
                    LoadingDialog.dismiss()
                    refreshFiles(DeviceFilesFragment::class.java)
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun importFile(deviceSrcPath: String, targetDirPath: String) {
        try {
            val ctx = requireContext()
            LoadingDialog.show(ctx, R.string.transferring)
            lifecycleScope.launch(Dispatchers.IO) {
                val srcFile = File(deviceSrcPath)
                // The file keeps its name and lands in the VM directory, so /sdcard/x.png imported
                // to /home becomes /home/x.png.
                val destFile = File(targetDirPath, srcFile.name)
                Logger.log("file transfer import [$deviceSrcPath] -> [${destFile.path}]")
                // As with export, a null vmEngineClient() skips the copy, but the dialog is still
                // dismissed and the VM pane reloaded.
                vmEngineClient()?.pushFile(deviceSrcPath, destFile.path) { progress, curr, total ->
                    reportProgress(progress, curr, total)
                }
                withContext(Dispatchers.Main) {
                    LoadingDialog.dismiss()
                    refreshFiles(VmFilesFragment::class.java)
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the pane by the class-name tag it was added with; if it is missing or not a
     * FilesFragment, nothing is reloaded.
     */
    private fun refreshFiles(fileFragClass: Class<out FilesFragment>) {
        childFragmentManager.findFragmentByTag(fileFragClass.name)?.let {
            if (it is FilesFragment) {
                it.reload()
            }
        }
    }

    /**
     * Passes the percentage through unchanged and formats the byte counts into text such as "1.2
     * MB / 4.0 MB" under the progress bar.
     */
    private fun reportProgress(progress: Int, curr: Long, total: Long) {
        val sizeDesc = curr.formatBytes()
        val totalDesc = total.formatBytes()
        LoadingDialog.updateProgress(progress, "${sizeDesc} / ${totalDesc}")
    }

}
