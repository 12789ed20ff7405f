package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.os.Environment
import android.view.View
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext

/**
 * The file pane of this device's shared storage; its paths are the files' own paths.
 */
class DeviceFilesFragment : FilesFragment() {

    override val rootPath: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared storage lists only with all-files access; the pane fills again once it is given.
        if (!XXPermissions.isGranted(view.context, Permission.MANAGE_EXTERNAL_STORAGE)) {
            XXPermissions.with(view.context).permission(Permission.MANAGE_EXTERNAL_STORAGE).request { _, _ -> reload() }
        }
    }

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
