package com.galtator.virtual.manager

import android.content.Context
import java.io.File

/** Copies files bundled in the app's assets to the files dir, where the VM's installers read them. */
object ResourceManager {
    /** The asset copied to filesDir/<assetName> (replacing an earlier copy). */
    fun extract(context: Context, assetName: String): File {
        val file = File(context.filesDir, assetName)
        context.assets.open(assetName).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    fun extractApk(context: Context, assetName: String): File = extract(context, assetName)
}
