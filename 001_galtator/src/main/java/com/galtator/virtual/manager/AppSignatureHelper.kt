package com.galtator.virtual.manager

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.galtator.virtual.context.AppContext
import java.security.MessageDigest

object AppSignatureHelper {
    /**
     * SHA-256 of the package's first signing certificate, in hex; read from its APK when the
     * PackageInfo was fetched without signatures. Null when the APK carries none.
     */
    @Suppress("DEPRECATION")
    fun getSignature(packageInfo: PackageInfo): String? {
        val signatures = packageInfo.signatures ?: packageInfo.applicationInfo?.sourceDir?.let {
            AppContext.context.packageManager.getPackageArchiveInfo(it, PackageManager.GET_SIGNATURES)?.signatures
        }
        val certificate = signatures?.firstOrNull() ?: return null
        return MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
