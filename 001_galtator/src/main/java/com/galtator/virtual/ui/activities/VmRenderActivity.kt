/*
 * Shows a virtual machine's render surface full screen and passes the user's input to the VM
 * engine returned by vmEngineClient(). setupViewModelObservers keeps the screen on, watches
 * VmViewModel for dialog requests and orientation changes, and starts an expanding circular
 * reveal. When the reveal ends, the window goes immersive and the live surface replaces the
 * screenshot. Back either goes to the engine or runs a shrinking reveal before the activity exits.
 * Ctrl followed by V, or the Paste key, sends the host clipboard to the VM.
 */
package com.galtator.virtual.ui.activities

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.os.SystemClock
import android.util.Rational
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.galtator.logger.Logger
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.context.GlobalConfigManager
import com.galtator.virtual.databinding.ActivityVmRenderBinding
import com.galtator.virtual.ktx.readClipboard
import com.galtator.virtual.ktx.setSurfaceSize
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ui.fragments.FileTransferFragment
import com.galtator.virtual.ui.fragments.InstallAppFragment
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import com.galtator.virtual.vmos.VmViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class VmRenderActivity : VmHostActivity<ActivityVmRenderBinding>() {
    private val appSettingsViewModel: AppSettingsViewModel by viewModels()
    private val vmViewModel: VmViewModel by viewModels()
    /**
     * Uptime in ms of the last Ctrl press, or 0 once a paste has used it up; only a V within 500
     * ms of this time counts as a paste.
     */
    private var lastCtrlPressTime = 0L

    override fun inflateBinding(inflater: LayoutInflater): ActivityVmRenderBinding {
        return ActivityVmRenderBinding.inflate(inflater)
    }

    override fun onHostStopped() {
    }

    private fun exitWithReveal() {
        // This calls the base class's onBackPressed rather than this class's override, so exiting
        // does not loop back into the check on engine input.
        animateRevealThen(false) { super.onBackPressed() }
    }

    override fun finish() {
        // Every finish() becomes finishAffinity(), so finishing this screen also finishes the
        // activities below it that share its task affinity.
        super.finishAffinity()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        val vmEngine = vmEngineClient()
        if (vmEngine == null) {
            exitWithReveal()
            return
        }
        // While the engine reports active input, Back is sent to the VM as a key and the activity
        // stays open.
        if (vmEngine.isInputActive) {
            vmEngine.sendKey(KeyEvent.KEYCODE_BACK)
        } else {
            exitWithReveal()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back, Home, Menu and volume keys are never forwarded here, so the host keeps handling
        // them.
        if (!shouldHandleKey(keyCode)) {
            return super.onKeyDown(keyCode, event)
        }
        Logger.log("onKeyDown keyCode -> ${KeyEvent.keyCodeToString(keyCode)}")
        val vmEngine = vmEngineClient()
        if (vmEngine != null) {
            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                // A Ctrl press only records its time and is not sent to the VM.
                lastCtrlPressTime = SystemClock.uptimeMillis()
            } else if (keyCode == KeyEvent.KEYCODE_PASTE || (keyCode == KeyEvent.KEYCODE_V && lastCtrlPressTime != 0L && SystemClock.uptimeMillis() - lastCtrlPressTime < 500L)) {
                lastCtrlPressTime = 0L
                val clipText = readClipboard(AppContext.context)?.toString()
                // clipText is null when there is nothing to read, and that null is passed
                // unchanged to both calls.
                vmEngine.pasteText(clipText)
                vmEngine.setClipboardText(clipText)
            } else {
                vmEngine.sendKey(keyCode)
            }
        }
        // Keys that go to the VM still reach the default handling as well.
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("MissingSuperCall")
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            if (appSettingsViewModel.isVirtualEnabled) {
                // The ratio comes from the surface's current size. If the platform rejects the
                // ratio, enterPictureInPictureMode throws, and the catch below swallows the error.
                val aspectRatio =
                    Rational(binding.surfaceView.width, binding.surfaceView.height)
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are set again each time the window regains focus.
        if (hasFocus) {
            enterImmersiveMode()
        }
    }

    //进入沉浸式模式
    private fun enterImmersiveMode() {
        // Assignment replaces every visibility flag the decor view had; it does not add to them.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun applyLightSystemBars() {
        // Like the immersive setter, this overwrites the flags, so it also clears the immersive
        // ones.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }

    //窗口设置逻辑
    override fun setupViewModelObservers() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        vmViewModel.customFileTrans.observe(this) {
            // Requests that arrive while the activity is only started, not resumed, open no
            // dialog.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                FileTransferFragment().show(supportFragmentManager)
            }
        }
        vmViewModel.customImport.observe(this) {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                InstallAppFragment().show(supportFragmentManager)
            }
        }
        vmViewModel.orientation.observe(this) { orientation ->
            requestedOrientation = orientation
        }

        // While the reveal runs, the screenshot is shown and the surface is hidden. The surface
        // returns only in the completion callback.
        animateRevealThen(true) {
            enterImmersiveMode()
            showRenderSurface()
        }
    }

    private fun showRenderSurface() {
        binding.surfaceView.visibility = View.VISIBLE
        // The size comes from the global app settings, not from the view's measured size.
        binding.surfaceView.setSurfaceSize(
            GlobalConfigManager.appSettings.width,
            GlobalConfigManager.appSettings.height,
            1
        )
        binding.backgroundImage.visibility = View.GONE
    }

    private fun animateRevealThen(expand: Boolean, onEnd: () -> Unit) {
        // The screenshot is fetched on the IO dispatcher, and all view changes switch to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val onEndThen = {
                binding.backgroundImage.visibility = View.GONE
                onEnd()
            }
            try {
                // With no engine this is null, and setImageBitmap(null) leaves the image view
                // empty while the reveal still runs.
                val screenshot = vmEngineClient()?.getScreenshot()
                withContext(Dispatchers.Main) {
                    binding.surfaceView.visibility = View.GONE
                    binding.backgroundImage.visibility = View.VISIBLE
                    binding.backgroundImage.setImageBitmap(screenshot)

                    val rootW = binding.root.width
                    val rootH = binding.root.height
                    val centerX = rootW / 2
                    val centerY = rootH / 2

                    // The radius is the distance from the centre to a corner, so the circle covers
                    // the whole root. Example: 1080x1920 gives a centre of (540, 960) and a radius
                    // of about 1101.4.
                    val startRadius = if (expand) 0f else Math.hypot(centerX.toDouble(), centerY.toDouble()).toFloat()
                    val endRadius = if (expand) Math.hypot(centerX.toDouble(), centerY.toDouble()).toFloat() else 0f

                    ViewAnimationUtils.createCircularReveal(
                        binding.root,
                        centerX,
                        centerY,
                        startRadius,
                        endRadius
                    ).apply {
                        duration = 300
                        interpolator = DecelerateInterpolator()
                        addListener(object : android.animation.Animator.AnimatorListener {
                            override fun onAnimationStart(animation: android.animation.Animator) {}
                            override fun onAnimationEnd(animation: android.animation.Animator) {
                                // Both the surface display and the exit depend on this callback,
                                // so onEnd runs only when the animation reaches its end.
                                onEndThen()
                            }

                            override fun onAnimationCancel(animation: android.animation.Animator) {}
                            override fun onAnimationRepeat(animation: android.animation.Animator) {}
                        })
                        start()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On any failure the callback still runs, so the surface is shown or the activity
                // exits even without the animation (on Main, as its view changes must).
                withContext(Dispatchers.Main) { onEndThen() }
            }
        }
    }

    private fun shouldHandleKey(keyCode: Int): Boolean {
        // Returns true for every key except these six, which stay with the system.
        return keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_HOME &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
    }
}
