/*
 * Drives the virtual machine screen by mirroring the shared VmViewModel's LiveData (loading,
 * progress, running, shutdown, launcher-ready and the custom transfer or import triggers) into the
 * power switch, loading view and surface view, and by routing button taps to dialogs or to
 * VmRenderActivity. onViewCreated wires every observer and listener, then registers the engine
 * listener and starts the VM, and onDestroyView unregisters that listener. The page-visibility
 * flag set by the pager callbacks decides whether a ready launcher opens the render activity
 * automatically. Picture-in-picture mode hides the controls and flattens the render card so the VM
 * image fills the window.
 */
package com.galtator.virtual.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.galtator.model.VMOSStateInfo
import com.galtator.virtual.R
import com.galtator.virtual.context.GlobalConfigManager
import com.galtator.virtual.databinding.FragmentVmBinding
import com.galtator.virtual.ktx.setSurfaceSize
import com.galtator.virtual.ktx.showToast
import com.galtator.virtual.ktx.vmStatus
import com.galtator.virtual.ui.activities.PipParamsBuilderFactory
import com.galtator.virtual.ui.activities.PipPreparer
import com.galtator.virtual.ui.activities.VmRenderActivity
import com.galtator.virtual.ui.dialog.AlertDialogKit
import com.galtator.virtual.ui.dialog.MessageDialogHelper
import com.galtator.virtual.ui.view.viewpager.ViewPagerCallback
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import com.galtator.virtual.vmos.VmViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class VmFragment : Hilt_VmFragment<FragmentVmBinding>(), ViewPagerCallback {

    /**
     * Settings are scoped to this fragment, while vmViewModel comes from the activity, so VM state
     * is shared with the activity and its other fragments.
     */
    val appSettingsViewModel: AppSettingsViewModel by viewModels()
    val vmViewModel: VmViewModel by activityViewModels()

    /**
     * Read by onLauncherReady together with isResumed, so the render activity opens only while
     * this pager page is showing and the fragment is resumed.
     */
    var isVisibleToUser: Boolean = false

    /**
     * Both observers ignore the emitted value and simulate a tap, so outside triggers go through
     * the same click handlers, including the running check for installs.
     */
    val installAppClickObserver = Observer<Any> {
        clickInstallApp(it)
    }

    val fileTransferClickObserver = Observer<Any> {
        clickFileTransfer(it)
    }

    private fun clickFileTransfer(it: Any?) {
        binding.fileTransferButton.performClick()
    }

    private fun clickInstallApp(it: Any?) {
        binding.installAppButton.performClick()
    }

    /**
     * Switching off shows a confirmation dialog through handlePowerSwitch instead of stopping at
     * once.
     */
    private fun onPowerSwitchChanged(
        view: View,
        isChecked: Boolean
    ): Boolean {
        handlePowerSwitch(isChecked)
        return false
    }

    private fun onStartButtonClick(view: View) {
        if (VMOSStateInfo.isRunning(vmStatus())) {
            launchRenderActivity()
        } else {
            requireContext().showToast(R.string.vmNotRunning)
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentVmBinding {
        return FragmentVmBinding.inflate(inflater)
    }

    /**
     * Only the top system-bar inset is applied, as top padding; the other paddings keep their
     * layout values, and the insets are returned unconsumed.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        binding.layoutFragmentContent.apply {
            setPadding(paddingLeft, statusBarInsets.top, paddingRight, paddingBottom)
        }
        return insets
    }

    /**
     * The flag is ignored: any vmRunning emission, true or false, shows and resizes the surface.
     */
    private fun onVmStarted(vmRunning: Boolean) {
        updateVmScreenSize()
    }

    /**
     * The flag is ignored as well; any shutdown emission switches the loading view to style 1 and
     * hides the surface.
     */
    private fun onVmStopped(shutdown: Boolean) {
        binding.loadingView.setStyle(1)
        binding.surfaceView.visibility = View.GONE
    }

    private fun onLauncherReady(ready: Boolean) {
        if (isVisibleToUser && isResumed) {
            launchRenderActivity()
        }
    }

    private fun onInstallAppClick(view: View) {
        if (VMOSStateInfo.isRunning(vmStatus())) {
            InstallAppFragment().show(childFragmentManager)
        } else {
            requireContext().showToast(R.string.vmNotRunning)
        }
    }

    /**
     * Unlike the install button, this opens the dialog without checking whether the VM is running.
     */
    private fun onFileTransferClick(view: View) {
        FileTransferFragment().show(childFragmentManager)
    }

    private fun onRenderTouchableChanged(
        view: View,
        isChecked: Boolean
    ): Boolean {
        // Returns true, whereas onPowerSwitchChanged returns false.
        binding.surfaceView.setTouchable(isChecked)
        return true
    }

    override fun onPageShown() {
        isVisibleToUser = true
    }

    override fun onPageHidden() {
        isVisibleToUser = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewCompat.setOnApplyWindowInsetsListener(view, this::applyWindowInsets)

        // The card's ratio follows the VM resolution, e.g. width 720 and height 1280 give
        // "720:1280"; the nullable cast skips this when there are no layout params.
        val renderCardLayoutParams = binding.renderCard.layoutParams as ConstraintLayout.LayoutParams?
        renderCardLayoutParams?.apply {
            GlobalConfigManager.appSettings.apply {
                dimensionRatio = "${width}:${height}"
            }
        }

        vmViewModel.apply {
            // The loading flag drives the power switch's checked state.
            loading.observe(viewLifecycleOwner) { binding.checkedView.setChecked(it) }
            progressStep.observe(viewLifecycleOwner) { binding.loadingView.setStyle(it) }
            progressMessage.observe(viewLifecycleOwner) {
                binding.loadingView.setProgressText(it)
            }
            vmRunning.observe(viewLifecycleOwner, this@VmFragment::onVmStarted)
            shutdown.observe(viewLifecycleOwner, this@VmFragment::onVmStopped)
            launcherReady.observe(viewLifecycleOwner, this@VmFragment::onLauncherReady)
        }
        binding.run {
            installAppButton.setOnClickListener(this@VmFragment::onInstallAppClick)
            fileTransferButton.setOnClickListener(this@VmFragment::onFileTransferClick)
            touchableToggle.setOnCheckedChangeListener(this@VmFragment::onRenderTouchableChanged)
            // The listener is attached first, so this programmatic click fires it and sets the
            // surface's touchability from the toggle's new state.
            touchableToggle.performClick()
            checkedView.setOnCheckedChangeListener(this@VmFragment::onPowerSwitchChanged)
            startButton.setOnClickListener(this@VmFragment::onStartButtonClick)
        }
        vmViewModel.apply {
            customFileTrans.observe(viewLifecycleOwner) {
                // Values that arrive before the fragment is resumed are dropped, not queued, so no
                // dialog opens during start-up or while paused.
                if (Lifecycle.State.RESUMED == lifecycle.currentState) {
                    FileTransferFragment().show(childFragmentManager)
                }
            }
            customImport.observe(viewLifecycleOwner) {
                if (Lifecycle.State.RESUMED == lifecycle.currentState) {
                    InstallAppFragment().show(childFragmentManager)
                }
            }
        }
        // The engine listener is registered while this view exists and removed in onDestroyView,
        // so these two calls must stay paired across the view lifecycle.
        vmViewModel.registerEngineListener()
        vmViewModel.startVmAsync()
    }

    /**
     * This only takes effect when virtual mode is enabled. The ratio comes from the settings, e.g.
     * 720×1280 gives Rational(720, 1280). PipPreparer.prepare runs before the params are built.
     * Any exception, such as a ratio the platform rejects, is printed and swallowed.
     */
    fun enterPictureInPicture() {
        try {
            if (appSettingsViewModel.isVirtualEnabled) {
                val settings = GlobalConfigManager.appSettings
                val aspectRatio = Rational(settings.width, settings.height)
                PipPreparer.prepare()
                val params = PipParamsBuilderFactory.create()
                    .setAspectRatio(aspectRatio)
                    .build()
                requireActivity().enterPictureInPictureMode(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Style 0 is the counterpart of the style 1 set in onVmStopped, and the surface is sized to
     * the configured VM resolution.
     */
    fun updateVmScreenSize() {
        binding.loadingView.setStyle(0)
        binding.surfaceView.apply {
            visibility = View.VISIBLE
            val settings = GlobalConfigManager.appSettings
            setSurfaceSize(settings.width, settings.height, 0)
        }
    }

    /**
     * Turning the switch on starts the VM with no prompt. Turning it off only stops the VM after
     * the user confirms; Cancel does nothing.
     */
    fun handlePowerSwitch(isOn: Boolean) {
        if (isOn) {
            vmViewModel.startVmAsync()
        } else {
            AlertDialogKit.Builder(requireContext())
                .setTitle(R.string.stopVmTitle)
                .setMessage(R.string.stopVmMessage)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { dialog, which ->
                    onStopConfirmed(dialog, which)
                }
                .create()
                .show()
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing render activity forward instead of stacking a new one,
     * and NO_USER_ACTION keeps this launch from counting as a user-initiated leave.
     */
    fun launchRenderActivity() {
        startActivity(
            Intent(requireContext(), VmRenderActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        )
    }

    /**
     * Closes the confirmation dialog and shows a stopping message. stopVm then runs on the IO
     * dispatcher inside the fragment's lifecycleScope, and the message is dismissed back on the
     * main thread.
     */
    private fun onStopConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        requireContext().apply {
            MessageDialogHelper.show(this, R.string.vmStopping)
            lifecycleScope.launch(Dispatchers.IO) {
                vmViewModel.stopVm()
                withContext(Dispatchers.Main) {
                    MessageDialogHelper.dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        vmViewModel.unregisterEngineListener()
    }

    /**
     * In PiP the controls are hidden and the card's corner radius and start, end and bottom
     * margins drop to 0; leaving PiP restores them from the dimension resources. Any exception is
     * printed and ignored.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        try {
            binding.apply {
                controls.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
                renderCard.setRadius(if (isInPictureInPictureMode) 0f else resources.getDimensionPixelSize(R.dimen.cornerRadius).toFloat())
                (binding.renderCard.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    val margin =
                        if (isInPictureInPictureMode) 0 else resources.getDimensionPixelSize(R.dimen.normalMargin)
                    marginStart = margin
                    marginEnd = margin
                    bottomMargin = margin
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
