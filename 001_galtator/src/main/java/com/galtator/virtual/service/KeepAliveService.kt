package com.galtator.virtual.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.galtator.virtual.R
import com.galtator.virtual.utils.NotificationHelper

/**
 * Keeps the app's main process in the foreground (with an ongoing notification) so that the VM
 * and the install queue keep running while the app is in the background.
 */
class KeepAliveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val appName = getString(R.string.app_name)
        NotificationHelper.startForegroundNotification(this, "keep_alive", appName, R.drawable.ic_launcher, appName)
        return START_STICKY
    }

    companion object {
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, KeepAliveService::class.java))
        }
    }
}
