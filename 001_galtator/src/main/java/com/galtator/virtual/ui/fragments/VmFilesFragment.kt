/*
 * Specializes the file browser to a VM root directory: relative paths resolve under vmRootDir,
 * listings report each entry's path relative to that root, and directories open in place through
 * navigateTo. newInstance packs the title and the optional suffix filter into the fragment
 * arguments.
 */
package com.galtator.virtual.ui.fragments

import android.os.Bundle
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.ktx.vmRootDir
import com.galtator.virtual.ui.model.FileInfoItem
import java.io.File

class VmFilesFragment : FilesFragment() {

    override fun resolveFile(path: String): File {
        return File(vmRootDir, path)
    }

    override fun openDirectory(directoryPath: String) {
        navigateTo(directoryPath)
    }

    override fun listFileItems(
        directoryPath: String,
        directoryAbsoluteFile: File,
        enabledFileSuffixes: Set<String>
    ): List<FileInfoItem> {
        val list = arrayListOf<FileInfoItem>()

        try {
            // listFiles gives null for a non-directory or an I/O error, leaving the list empty.
            // With root /r, the file /r/sdcard/a.txt gets pathInVm /sdcard/a.txt.
            directoryAbsoluteFile.listFiles()?.forEach { file ->
                val pathInVm = file.absolutePath.replace(vmRootDir.absolutePath, "")
                FileInfoItem.createFileItem(pathInVm, file.absolutePath, enabledFileSuffixes)?.also { item ->
                    list.add(item)
                }
            }
        } catch (e: Exception) {
            // Items added before an exception are still returned.
            e.printStackTrace()
        }

        return list
    }

    companion object {

        fun newInstance(
            enableFileSuffixes: Array<out String>? = null
        ): VmFilesFragment {
            return VmFilesFragment().also { fragment ->
                val bundle = Bundle()
                bundle.putString(
                    "title",
                    AppContext.resources.getString(R.string.vmFilesTitle)
                )
                // A null suffix array is stored as-is under this key.
                bundle.putStringArray(
                    "enabled_file_suffixes",
                    enableFileSuffixes
                )
                fragment.arguments = bundle
            }
        }
    }
}
