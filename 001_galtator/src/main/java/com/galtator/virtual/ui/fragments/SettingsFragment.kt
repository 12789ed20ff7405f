/*
 * Builds the settings screen by tying each switch or row on the binding to a LiveData in the
 * fragment-scoped AppSettingsViewModel, whose observers set the checked state, while clicks send
 * the new value back to that view model. Some clicks first pass through a permission request or a
 * confirmation dialog. Camera and penetrate changes apply directly only when the VM status reads
 * as shut down; otherwise the user must confirm. Slow work (loading app config, switching the root
 * tool, shutting down the VM) runs on Dispatchers.IO and returns to the main thread before
 * touching views or dialogs. Clearing data and logging out both clear shortcuts and post a
 * SettingsChangedEvent, then restart the VM or reinstall the ROM through the activity-shared
 * VmViewModel.
 */
package com.galtator.virtual.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galtator.logger.Logger
import com.galtator.model.VMOSStateInfo
import com.galtator.virtual.R.string as StringIds
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.databinding.FragmentSettingsBinding
import com.galtator.virtual.event.SettingsChangedEvent
import com.galtator.virtual.ktx.isRootSupported
import com.galtator.virtual.ktx.openUrl
import com.galtator.virtual.ktx.releaseVm
import com.galtator.virtual.ktx.shareText
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ktx.vmStatus
import com.galtator.virtual.repository.AppRepository
import com.galtator.virtual.ui.activities.AboutActivity
import com.galtator.virtual.ui.dialog.AlertDialogKit
import com.galtator.virtual.ui.dialog.MessageDialogHelper
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import com.galtator.virtual.vmos.VmViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment<FragmentSettingsBinding>() {
    /**
     * Scoped to this fragment, so it holds settings state only for the fragment's lifetime.
     */
    private val settingsViewModel by viewModels<AppSettingsViewModel>()
    /**
     * Scoped to the host activity, so VM start and ROM install requests go to the same instance
     * that other screens of that activity share.
     */
    private val vmViewModel by activityViewModels<VmViewModel>()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSettingsBinding =
        FragmentSettingsBinding.inflate(inflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the top system-bar inset is applied, as top padding of the content layout, and the
        // other three paddings are read back and kept. Because the top value is replaced rather
        // than added, a repeated dispatch with a 24 px status bar still leaves a top padding of 24
        // px.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.layoutFragmentContent.setPadding(
                binding.layoutFragmentContent.paddingLeft,
                systemBars.top,
                binding.layoutFragmentContent.paddingRight,
                binding.layoutFragmentContent.paddingBottom
            )
            // Returned unconsumed so the insets keep flowing to child views.
            insets
        }
        val viewContext = view.context
        // Only this observer sets the switch's checked state; the click listener writes to the
        // view model, and the switch follows once the LiveData emits.
        settingsViewModel.fullscreenEnabled.observe(viewLifecycleOwner) {
            Logger.log("SettingsFragment isFullscreenLiveData value = $it thread = ${Thread.currentThread().name}")
            binding.itemFullscreen.setChecked(it)
        }
        binding.itemFullscreen.setOnSwitchClickListener { _, isChecked ->
            settingsViewModel.setFullscreenEnabled(isChecked)
            false
        }
        settingsViewModel.cameraPenetrateEnabled.observe(viewLifecycleOwner) {
            Logger.log("SettingsFragment isCameraPenetrateLiveData value = $it thread = ${Thread.currentThread().name}")
            binding.itemCameraPenetrate.setChecked(it)
        }
        // Turning the camera on first goes through the camera permission request; turning it off
        // needs no permission and goes straight to the shutdown check in setCameraEnabled.
        binding.itemCameraPenetrate.setOnSwitchClickListener { _, isChecked ->
            if (isChecked) {
                requestCameraPermission()
            } else {
                setCameraEnabled(false)
            }
            false
        }

        settingsViewModel.sdkEnabledLive.observe(viewLifecycleOwner) { binding.itemSdk.setChecked(it) }
        // Enabling asks for all-files storage access and reloads the SDK once it is granted;
        // disabling resets the SDK with no permission check.
        binding.itemSdk.setOnSwitchClickListener { _, isChecked ->
            if (isChecked) {
                requestStoragePermission()
            } else {
                settingsViewModel.resetSdk()
            }
            false
        }

        settingsViewModel.penetrateEnabled.observe(viewLifecycleOwner) { binding.itemRootTool.setChecked(it) }
        binding.itemRootTool.setOnSwitchClickListener { _, isChecked ->
            setPenetrate(isChecked)
            false
        }

        settingsViewModel.forceEnabled.observe(viewLifecycleOwner) { binding.itemForce.setChecked(it) }
        binding.itemForce.setOnSwitchClickListener { _, isChecked ->
            settingsViewModel.setSdkOption(isChecked)
            true
        }

        binding.itemClearData.setOnClickListener { showClearDataDialog() }
        binding.itemLogout.setOnClickListener { showLogoutDialog() }

        // A null value means no newer version is known; otherwise the label shows the versionName
        // through the new_version format string.
        settingsViewModel.newVersionLive.observe(viewLifecycleOwner) {
            if (it == null) {
                binding.itemVersion.setText(StringIds.no_new_version)
            } else {
                binding.itemVersion.setText(getString(StringIds.new_version, it.versionName))
            }
        }
        binding.itemVersion.setOnClickListener {
            // Reassigning the current value re-notifies the observers, so the version label is
            // written again; when the value is null nothing happens.
            settingsViewModel.newVersionLive.run { value?.let { value = it } }
        }
        // When the SDK is unsupported, the row is hidden and no observer or listener is attached
        // to it.
        if (settingsViewModel.isSdkSupported) {
            settingsViewModel.virtualEnabled.observe(viewLifecycleOwner) { binding.itemVirtual.setChecked(it) }
            binding.itemVirtual.setOnSwitchClickListener { _, isChecked ->
                settingsViewModel.setVirtualEnabled(isChecked)
                false
            }
        } else {
            binding.itemVirtual.visibility = View.GONE
        }

        binding.itemContact.setOnClickListener { contactFeedback() }

        binding.itemAbout.setOnClickListener {
            startActivity(Intent(viewContext, AboutActivity::class.java))
        }
        binding.itemRoot
            .apply {
                // The root row is shown and wired only when root is supported; otherwise it stays
                // hidden and its LiveData is never observed.
                if (viewContext.isRootSupported()) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        settingsViewModel.toggleRoot(viewContext)
                    }
                    settingsViewModel.rootEnabledLive.observe(viewLifecycleOwner) { isChecked ->
                        binding.itemRoot.setChecked(isChecked)
                    }
                } else {
                    visibility = View.GONE
                }
            }
        settingsViewModel.rootToolEnabled.observe(viewLifecycleOwner) { binding.itemWorkspace.setChecked(it) }
        binding.itemWorkspace.setOnSwitchClickListener { _, isChecked ->
            applyRootToolSwitch(isChecked)
            false
        }
        // Runs after every listener is attached, so the feedback and share rows get their final
        // visibility only once the config has loaded.
        launchLoadConfig()
    }

    private fun launchLoadConfig() {
        // The config is loaded off the main thread. A null config leaves both URLs null, which
        // hides both the feedback row and the share row.
        lifecycleScope.launch(Dispatchers.IO) {
            val appConfig = settingsViewModel.loadAppConfig()
            // 修改UI时候要在主线程中执行
            withContext(Dispatchers.Main) {
                val feedbackUrl = appConfig?.feedbackUrl
                // isNullOrEmpty treats a null URL and an empty one alike, so either hides the row.
                if (feedbackUrl.isNullOrEmpty()) {
                    binding.itemFeedback.visibility = View.GONE
                } else {
                    binding.itemFeedback.visibility = View.VISIBLE
                    binding.itemFeedback.setOnClickListener {
                        it.context.openUrl(feedbackUrl)
                    }
                }
                // The share text is the share_app_text string with the URL appended directly, with
                // no separator between them.
                val shareAppUrl = appConfig?.shareAppUrl
                if (shareAppUrl.isNullOrEmpty()) {
                    binding.itemShare.visibility = View.GONE
                } else {
                    binding.itemShare.visibility = View.VISIBLE
                    binding.itemShare.setOnClickListener {
                        it.context.shareText(
                            "${it.resources.getString(StringIds.share_app_text)}$shareAppUrl",
                            it.resources.getString(StringIds.share_title)
                        )
                    }
                }
            }
        }
    }

    /**
     * When the VM status reads as shut down, the setting is stored at once; otherwise the dialog
     * must be confirmed, and cancelling stores nothing.
     */
    private fun setCameraEnabled(enabled: Boolean) {
        if (VMOSStateInfo.isShutdown(vmStatus())) {
            settingsViewModel.setCameraPenetrateEnabled(enabled)
        } else {
            AlertDialogKit.Builder(requireContext())
                .title(if (enabled) StringIds.camera_enable_title else StringIds.camera_disable_title)
                .message(if (enabled) StringIds.camera_enable_message else StringIds.camera_disable_message)
                .negative(getString(StringIds.cancel), null)
                .positive(getString(StringIds.confirm)) { dialog, _ ->
                    dialog.dismiss()
                    settingsViewModel.setCameraPenetrateEnabled(enabled)
                }
                .create().show()
        }
    }

    /**
     * Follows the same confirm-unless-shut-down flow as setCameraEnabled, but for the penetrate
     * setting.
     */
    private fun setPenetrate(enabled: Boolean) {
        if (VMOSStateInfo.isShutdown(vmStatus())) {
            settingsViewModel.setPenetrateEnabled(enabled)
        } else {
            AlertDialogKit.Builder(requireContext())
                .title(if (enabled) StringIds.penetrate_enable_title else StringIds.penetrate_disable_title)
                .message(if (enabled) StringIds.penetrate_enable_message else StringIds.penetrate_disable_message)
                .negative(getString(StringIds.cancel), null)
                .positive(getString(StringIds.confirm)) { dialog, _ ->
                    dialog.dismiss()
                    settingsViewModel.setPenetrateEnabled(enabled)
                }
                .create().show()
        }
    }

    /**
     * The blocking message dialog is shown before the coroutine starts. It is dismissed on the
     * main thread only after setRootToolEnabled returns on the IO thread.
     */
    private fun applyRootToolSwitch(isChecked: Boolean) {
        val tipId = if (isChecked) StringIds.enabling_tip else StringIds.disabling_tip
        MessageDialogHelper.show(requireContext(), tipId)
        lifecycleScope.launch(Dispatchers.IO) {
            settingsViewModel.setRootToolEnabled(isChecked)
            withContext(Dispatchers.Main) {
                MessageDialogHelper.dismiss()
            }
        }
    }

    /**
     * If the permission is already granted, the camera is enabled immediately. Otherwise it is
     * enabled only from onGranted, and a denial leaves the setting unchanged.
     */
    private fun requestCameraPermission() {
        val cameraPermission = arrayOf(Permission.CAMERA)
        if (XXPermissions.isGranted(requireContext(), *cameraPermission)) {
            setCameraEnabled(true)
        } else {
            XXPermissions.with(requireContext())
                .permission(*cameraPermission)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                        setCameraEnabled(true)
                    }

                    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    }
                })
        }
    }

    /**
     * Mirrors requestCameraPermission, except that a grant leads to reloadSdk instead of enabling
     * the camera.
     */
    private fun requestStoragePermission() {
        val storagePermission = arrayOf(Permission.MANAGE_EXTERNAL_STORAGE)
        if (XXPermissions.isGranted(requireContext(), *storagePermission)) {
            settingsViewModel.reloadSdk()
        } else {
            XXPermissions.with(requireContext())
                .permission(*storagePermission)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                        settingsViewModel.reloadSdk()
                    }

                    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    }
                })
        }
    }

    /**
     * The order matters. The VM is shut down on the IO thread first. Then, on the main thread, the
     * progress dialog closes, shortcuts are cleared, the VM is started again and listeners are
     * told that settings changed.
     */
    private fun clearAppData(context: Context) {
        MessageDialogHelper.show(context, StringIds.clearing_data)
        lifecycleScope.launch(Dispatchers.IO) {
            shutdownVm()
            withContext(Dispatchers.Main) {
                MessageDialogHelper.dismiss()
                AppRepository.clearShortcuts()
                vmViewModel.startVmAsync()
                EventBus.getDefault().post(
                    SettingsChangedEvent(
                        true
                    )
                )
            }
        }
    }

    /**
     * If there is no engine client, the shutdown call is skipped, but releaseVm still runs.
     */
    private fun shutdownVm() {
        vmEngineClient()?.shutdown()
        releaseVm()
    }

    /**
     * Any exception is printed and swallowed, so a failing root check cannot break onResume.
     */
    private fun refreshStatus() {
        try {
            settingsViewModel.refreshRootEnabled(AppContext.context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Root state is refreshed each time the fragment returns to the foreground, not only when the
     * view is created.
     */
    override fun onResume() {
        super.onResume()
        refreshStatus()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Takes the context up front and returns silently when the fragment has none.
     */
    private fun contactFeedback() {
        val context = context ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            // A missing config or contact message ends the coroutine without showing any dialog.
            val htmlMessage = settingsViewModel.loadAppConfig()?.contactMessage ?: return@launch
            withContext(Dispatchers.Main) {
                // The message is the config's HTML, rendered through Html.fromHtml.
                AlertDialogKit.Builder(context)
                    .title(context.getString(StringIds.contact_us))
                    .message(Html.fromHtml(htmlMessage))
                    .negative(context.getString(StringIds.close), null)
                    .bodyGravity(8)
                    .create()
                    .show()
            }
        }
    }

    /**
     * Confirming clears shortcuts, posts SettingsChangedEvent(true) and then asks VmViewModel to
     * install the ROM with a true flag. Cancelling does nothing.
     */
    private fun showLogoutDialog() {
        val context = context ?: return
        AlertDialogKit
            .Builder(context)
            .title(context.getString(StringIds.logout_title))
            .message(context.getString(StringIds.logout_message))
            .negative(context.getString(StringIds.cancel), null)
            .positive(context.getString(StringIds.ok)) { dialog, _ ->
                dialog.dismiss()
                AppRepository.clearShortcuts()
                EventBus.getDefault().post(
                    SettingsChangedEvent(
                        true
                    )
                )
                vmViewModel.installRomAsync(true)
            }.create().show()
    }

    /**
     * Only the confirm button reaches clearAppData, which receives the context taken when the
     * dialog was built.
     */
    private fun showClearDataDialog() {
        val context = context ?: return
        AlertDialogKit
            .Builder(context)
            .title(context.getString(StringIds.clear_data_title))
            .message(context.getString(StringIds.clear_data_message))
            .negative(context.getString(StringIds.cancel), null)
            .positive(context.getString(StringIds.ok)) { dialog, _ ->
                dialog.dismiss()
                clearAppData(context)
            }.create().show()
    }
}
