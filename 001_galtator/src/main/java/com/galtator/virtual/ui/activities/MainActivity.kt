/*
 * Hosts the main screen, a pager of fragment pages kept in step with a bottom navigation bar, with
 * an activation page added only on API 30 and above. In initView it registers the VM interface
 * class, asks for notification permission, builds the pages and starts on the VM page, then may
 * switch to activation once the view model answers. It also observes the view model for a newer
 * release and shows an update dialog. A VM event listener is added in initView and removed in
 * onDestroy, and the VM page goes to picture-in-picture when the user leaves.
 */
package com.galtator.virtual.ui.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import com.hjq.permissions.XXPermissions
import com.galtator.event.VMOSEvent
import com.galtator.logger.Logger
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.VmEventListener
import com.galtator.virtual.R
import com.galtator.virtual.databinding.ActivityMainBinding
import com.galtator.virtual.ktx.DateFormatter
import com.galtator.virtual.response.NewVersionData
import com.galtator.virtual.service.VmService
import com.galtator.virtual.ui.dialog.AlertDialogKit
import com.galtator.virtual.ui.fragments.AssistantFlowFragment
import com.galtator.virtual.ui.fragments.SettingsFragment
import com.galtator.virtual.ui.fragments.VmActivationFragment
import com.galtator.virtual.ui.fragments.VmFragment
import com.galtator.virtual.ui.view.viewpager.FragmentPageLifecycleListener
import com.galtator.virtual.ui.view.viewpager.SimpleFragmentPageAdapter
import com.galtator.virtual.viewmodel.AppSettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
internal class MainActivity : Hilt_MainActivity<ActivityMainBinding>() {
    companion object {
        /**
         * The message is built only when logging is enabled, so converting type, state and extras
         * to text costs nothing otherwise. The current thread name records which thread delivered
         * the event.
         */
        private fun handleVmEvent(id: Int, type: Int, state: Int, extras: Bundle?) {
            if (Logger.isEnabled()) {
                val typeString = VMOSEvent.valueToString(type)
                val stateString = VMOSEvent.valueToString(state)
                val extrasString = VMOSEvent.bundleToPrintString(extras)
                val msg =
                    "handleVmEvent------>id = $id : type = $typeString($type), thread = ${Thread.currentThread().name}, extras = $extrasString, state = $stateString($state)"
                // The error state is logged at error level, and every other state at info.
                if (VMOSEvent.STATE_ERROR == state) {
                    Logger.error(msg)
                } else {
                    Logger.info(msg)
                }
            }
        }
    }

    /**
     * Wraps the companion's handleVmEvent as a function reference held in a field, because the
     * same instance must be passed to addVmEventListener in initView and to removeVmEventListener
     * in onDestroy.
     */
    private val vmEventListener = VmEventListener(::handleVmEvent)

    /**
     * viewModels() scopes this to the activity, so it survives configuration changes. It supplies
     * both the unblocked check and the new-version data.
     */
    private val viewModel: AppSettingsViewModel by viewModels()

    override fun inflateBinding(inflater: LayoutInflater): ActivityMainBinding {
        return ActivityMainBinding.inflate(inflater)
    }

    /**
     * Builds a styled message from the release data and shows an update dialog. A null value from
     * the observer is ignored.
     */
    private fun showNewVersionDialog(newVersion: NewVersionData?) {
        if (newVersion == null) {
            return
        }
        try {
            val message = SpannableStringBuilder()
            // The version line is added only for a non-empty name and is coloured across its whole
            // length. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto the newline
            // appended after it.
            if (newVersion.versionName.isNullOrEmpty().not()) {
                val line = getString(R.string.new_version_name, newVersion.versionName)
                val color = ResourcesCompat.getColor(resources, R.color.version_name_color, null)
                message.append(
                    line,
                    ForegroundColorSpan(color),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ).append("\n")
            }
            // A release date of zero or below is treated as absent, and no date line is shown.
            if (newVersion.releaseDate > 0) {
                val line = getString(
                    R.string.release_date,
                    DateFormatter.formatDate(newVersion.releaseDate)
                )
                val color = ResourcesCompat.getColor(resources, R.color.release_date_color, null)
                message.append(
                    line,
                    ForegroundColorSpan(color),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ).append("\n")
            }
            // The changelog is parsed as HTML and placed after a blank line, below whichever
            // header lines were added.
            message.append("\n").append(Html.fromHtml(newVersion.changelog))
            AlertDialogKit.Builder(this)
                .setTitle(R.string.new_version_title)
                .setMessage(message)
                .addButton(R.string.cancel, null)
                .addButton(R.string.update) { dialog, _ ->
                    try {
                        // Tries the store app's market scheme first. If no activity handles it,
                        // ActivityNotFoundException moves on to the web page for the same listing,
                        // and any error there is swallowed.
                        val uri = Uri.parse("market://details?id=${packageName}")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (anf: ActivityNotFoundException) {
                        try {
                            val uri =
                                Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                    }
                    // Closes the dialog once the store intents have been tried.
                    dialog.dismiss()
                }
                .create()
                .show()
        } catch (e: Exception) {
            // A failure while building or showing the dialog is only printed, and the dialog is
            // skipped.
            e.printStackTrace()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Moves the whole task to the background instead of finishing, so the activity and its
        // pages stay alive. super is not called, which is why the lint check is suppressed.
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        VmosManager.getInstance().removeVmEventListener(vmEventListener)
    }

    @SuppressLint("MissingSuperCall")
    override fun onUserLeaveHint() {
        // When the user leaves through Home or a similar action, the page on screen is sent to
        // picture-in-picture if it is the VM page.
        super.onUserLeaveHint()
        try {
            val viewPager = binding.viewPager
            val adapter = viewPager.adapter
            if (adapter is FragmentStatePagerAdapter) {
                // Only a VmFragment result for the current position enters picture-in-picture, and
                // any exception is printed rather than thrown.
                val page = adapter.getItem(viewPager.currentItem)
                if (page is VmFragment) {
                    page.enterPictureInPicture()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView() {
        // VmService's class is handed to the VM manager before the pages and listener are set up.
        VmosManager.getInstance().setInterfaceClass(VmService::class.java)
        // Permission is requested on each launch while it is not granted. The null callback means
        // the result is not acted on here.
        if (XXPermissions.isGranted(this, "android.permission.POST_NOTIFICATIONS").not()) {
            XXPermissions.with(this).permission("android.permission.POST_NOTIFICATIONS").request(null)
        }
        // mutableMapOf keeps insertion order, so a page's index in pages equals its menu id's
        // index in menuIds. With activation supported the order is assistant 0, VM 1, activation
        // 2, settings 3; without it, settings becomes index 2.
        val pageMaps: MutableMap<Int, Fragment> = mutableMapOf(
            R.id.nav_assistant_flow to AssistantFlowFragment(),
            R.id.nav_vm to VmFragment(),
        )
        // True only on API 30 (R) and above. It controls both the activation tab and
        // its page.
        val activationSupported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        val menu = binding.bottomNavigation.menu
        // The !! fails fast if the menu layout lacks this item. On older releases the item is
        // hidden, not removed.
        val vmActivationItem = menu.findItem(R.id.nav_vm_activation)!!
        vmActivationItem.isVisible = activationSupported
        if (activationSupported) {
            pageMaps.put(vmActivationItem.itemId, VmActivationFragment())
        }
        pageMaps.put(R.id.nav_settings, SettingsFragment())

        val menuIds = pageMaps.keys.toList()
        val pages = pageMaps.values.toList()
        binding.viewPager.apply {
            val adapter = SimpleFragmentPageAdapter(supportFragmentManager, pages)
            setAdapter(adapter)
            // Every page stays attached while off screen, so switching tabs does not recreate
            // pages.
            offscreenPageLimit = pages.size
            addOnPageChangeListener(object : FragmentPageLifecycleListener(adapter) {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Mirrors a swipe onto the bottom bar through the shared index, after the
                    // superclass handler runs.
                    binding.bottomNavigation.selectedItemId = menuIds[position]
                }
            })
        }
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            binding.viewPager.currentItem = menuIds.indexOf(item.itemId)
            true
        }
        addOnPictureInPictureModeChangedListener {
            // Hides the bottom bar while in picture-in-picture and shows it again on leaving.
            binding.bottomNavigation.isVisible = (it.isInPictureInPictureMode.not())
        }
        // Opens on the VM page, index 1 in both layouts, without a scroll animation.
        binding.viewPager.setCurrentItem(menuIds.indexOf(R.id.nav_vm), false)
        // On API 30 and above, the page switches to activation when fetchUnblocked reports
        // false. Because this runs in a coroutine, the switch can happen after the first frame is
        // drawn.
        if (activationSupported) lifecycleScope.launch {
            if (viewModel.fetchUnblocked().not()) {
                binding.viewPager.setCurrentItem(menuIds.indexOf(R.id.nav_vm_activation), false)
            }
        }

        // Observation is tied to this activity's lifecycle, so the dialog appears only while the
        // activity is started. checkNewVersion then asks the view model to fill the live data.
        viewModel.newVersionLive.observe(this, this::showNewVersionDialog)
        viewModel.checkNewVersion()
        // Registered after the UI is ready, and removed in onDestroy using the same instance.
        VmosManager.getInstance().addVmEventListener(vmEventListener)
    }

    override fun beforeInflate() {
        // Runs before the layout is inflated and ORs in the fullscreen flag, which keeps any
        // visibility flags already set on the decor view.
        val options = window.decorView.systemUiVisibility
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = options or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
