/*
 * Installs the platform splash screen in beforeInflate, then initView starts MainActivity and
 * finishes this activity. Back navigation from the main screen therefore never returns here.
 */
package com.galtator.virtual.ui

import android.content.Intent
import android.view.LayoutInflater
import androidx.core.splashscreen.SplashScreen
import com.galtator.virtual.databinding.ActivitySplashBinding
import com.galtator.virtual.ui.activities.MainActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
internal class SplashActivity : Hilt_SplashActivity<ActivitySplashBinding>() {
    override fun beforeInflate() {
        // installSplashScreen is an extension on Activity declared in SplashScreen's companion,
        // and with brings it into scope so it applies to this activity.
        with(SplashScreen) { installSplashScreen() }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(inflater)
    }

    override fun initView() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
