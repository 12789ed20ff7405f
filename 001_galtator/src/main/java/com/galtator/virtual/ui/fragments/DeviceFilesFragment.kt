package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.os.Environment
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext

/**
 * The file pane of this device's shared storage; its paths are the files' own paths.
 */
class DeviceFilesFragment : FilesFragment() {

    override val rootPath: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    companion object {
        fun newInstance(
            title: String = AppContext.resources.getString(R.string.deviceStorageName),
            extensions: Array<out String>? = null
        ): DeviceFilesFragment = DeviceFilesFragment().also {
            it.arguments = Bundle().apply {
                putString("title", title)
                putStringArray("enabled_file_suffixes", extensions)
            }
        }
    }
}
