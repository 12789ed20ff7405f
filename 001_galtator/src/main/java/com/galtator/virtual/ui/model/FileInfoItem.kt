package com.galtator.virtual.ui.model

import java.io.File

/**
 * One entry of a file pane. path is what the pane shows and navigates by, absolutePath where the
 * file is on this device.
 */
data class FileInfoItem(
    val path: String,
    val absolutePath: String,
    val name: String,
    val isDirectory: Boolean,
    val size: Long,
) {
    companion object {
        /**
         * Folders always; files only with one of the suffixes (any file when the set is empty).
         */
        fun createFileItem(path: String, absolutePath: String, enabledSuffixes: Set<String>): FileInfoItem? {
            val file = File(absolutePath)
            if (!file.isDirectory && enabledSuffixes.isNotEmpty() &&
                enabledSuffixes.none { file.name.endsWith(".$it", ignoreCase = true) }
            ) return null
            return FileInfoItem(path, absolutePath, file.name, file.isDirectory, if (file.isDirectory) 0 else file.length())
        }
    }
}
