/*
 * Fills a RecyclerView with assistant flow items and keeps them current. The view model builds the
 * base list, and image items are loaded on IO and appended to it. Each item is located by its
 * flowType: 2 holds a ShortcutFlowInfo, 3 a VmDashboardInfo and 4 an ImageFlowInfo. Dashboard
 * performance is reloaded when the page is shown, on resume while it is shown, and on VM start
 * events, all through updateDashboard and its loading flag. Install-queue callbacks replace the
 * dashboard's install task, and shortcut edits are saved to AppRepository. VM and queue listeners
 * live from view creation to onDestroyView, and EventBus registration lasts from onStart to
 * onStop.
 */
package com.galtator.virtual.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.galtator.event.VMOSEvent
import com.galtator.exsocket.rom.ExRomService
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.VmEventListener
import com.galtator.virtual.R
import com.galtator.virtual.databinding.FragmentAssistantFlowBinding
import com.galtator.virtual.event.SettingsChangedEvent
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.ktx.showToast
import com.galtator.virtual.manager.AppInstallQueue
import com.galtator.virtual.model.InstallQueueInfo
import com.galtator.virtual.repository.AppRepository
import com.galtator.virtual.ui.adapters.AssistantFlowAdapter
import com.galtator.virtual.ui.dialog.AlertDialogKit
import com.galtator.virtual.ui.model.AppShortcutInfo
import com.galtator.virtual.ui.model.ImageFlowInfo
import com.galtator.virtual.ui.model.InstallTaskInfo
import com.galtator.virtual.ui.model.PackageMemoryInfo
import com.galtator.virtual.ui.model.ShortcutFlowInfo
import com.galtator.virtual.ui.model.VmDashboardInfo
import com.galtator.virtual.ui.view.viewpager.ViewPagerCallback
import com.galtator.virtual.viewmodel.AssistantFlowViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能操作内容：
 * 1. 显示快捷操作项。
 * 2. 第三方应用的快捷图标
 */
class AssistantFlowFragment : BaseCompatFragment<FragmentAssistantFlowBinding>(), ViewPagerCallback {
    /**
     * Supplies the base item list, the image items and the performance snapshot that fill the
     * adapter.
     */
    private val viewModel by viewModels<AssistantFlowViewModel>()
    /**
     * The adapter is a field, so it outlives the view; refreshFlowItems clears and refills its
     * items each time a view is created.
     */
    private val adapter = AssistantFlowAdapter(ArrayList())

    /**
     * True while an updateDashboard coroutine runs; it is set on the calling thread and cleared
     * inside the IO coroutine.
     */
    private var loading = false
    private var needsReload = false

    override fun onPageShown() {
        // onPageShown sets the flag and onResume reloads only while it is set; hiding the page
        // clears it, so a resume while the page is hidden does not reload.
        needsReload = true
        // Reloads right away instead of waiting for the next onResume.
        loadPerformance()
    }

    override fun onPageHidden() {
        needsReload = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the same listener instance that onViewCreated added.
        VmosManager.getInstance().removeVmEventListener(vmEventListener)
        // Pairs with setupList's, so the queue no longer holds this fragment.
        AppInstallQueue.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        if (needsReload) {
            loadPerformance()
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAssistantFlowBinding {
        return FragmentAssistantFlowBinding.inflate(inflater)
    }

    /**
     * Delivered on the main thread, so the adapter is only touched there, and only between onStart
     * and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShortCutsEvent(event: SettingsChangedEvent) {
        // 移除所有的快捷键，然后刷新一下。
        // 这里直接获取 flowType == 2的位置。
        val position = adapter.items.indexOfFirst { it.flowType == 2 }
        // Only the in-memory list is cleared; AppRepository is not written here.
        val shortcutFlow = adapter.getItem(position)?.data as ShortcutFlowInfo?
        val shortcutList = shortcutFlow?.shortcuts
        shortcutList?.clear()
        adapter.notifyItemChanged(position)
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if a subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the content by the system bar's top inset so it starts below the status bar; the
        // insets are returned unconsumed so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            requireBinding().layoutFragmentContent.updatePadding(top = insets.top)
            windowInsets
        }

        // 监听 VM 事件
        VmosManager.getInstance().addVmEventListener(vmEventListener)

        // The adapter is attached before the first refresh, so the items that arrive later are
        // bound straight away.
        setupList()
        refreshFlowItems()
    }

    private fun refreshFlowItems() {
        // Builds the base items off the main thread, then swaps them in on Main.
        lifecycleScope.launch(Dispatchers.Default) {
            val items = viewModel.getAssistantItems()
            withContext(Dispatchers.Main) {
                adapter.items.clear()
                adapter.items.addAll(items)
                adapter.notifyDataSetChanged()
            }
            // Runs only after the base items are in place, so image items end up after them.
            loadFlowItems()
        }
    }

    private fun refreshShortcutsFor(packageName: String?) {
        // The list is rebuilt from AppRepository.getShortcuts() only when removeShortcuts reports
        // true; otherwise the row is left as it is.
        if (AppRepository.removeShortcuts(packageName)) {
            val position = adapter.items.indexOfFirst { it.flowType == 2 }
            val shortcutFlow = adapter.getItem(position)?.data as ShortcutFlowInfo?
            val shortcutList = shortcutFlow?.shortcuts
            val freshList = AppRepository.getShortcuts()
            shortcutList?.clear()
            shortcutList?.addAll(freshList)
            adapter.notifyItemChanged(position)
        }
    }

    private fun updateInstallTasks(freshTasks: ArrayList<InstallQueueInfo>) {
        try {
            // If there is no dashboard row, the index is -1, getOrNull yields null and the update
            // is skipped.
            val position = adapter.items.indexOfFirst { it.flowType == 3 }
            val existingData = adapter.items.getOrNull(position)?.data as VmDashboardInfo?
            if (existingData != null) {
                // 拷贝一份数据
                val copyList = freshTasks.map { it.copy() }.toMutableList()
                // Each update gets a new InstallTaskInfo built from copies of the fresh tasks, and
                // that object is also the payload for a partial rebind.
                val newInstallTask = InstallTaskInfo(copyList)
                existingData.installTask = newInstallTask
                adapter.notifyItemChanged(position, newInstallTask)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadFlowItems() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on IO; an empty result keeps whatever image items are already shown.
            val list = viewModel.loadImageItemsSuspend()
            if (list.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    // 先移除已有的图片条目，再加入新的
                    adapter.items.removeIf { it.flowType == 4 }
                    adapter.items.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun loadPerformance() {
        updateDashboard {
            // The snapshot is built on the IO coroutine, and only the assignment to the
            // dashboard's performance is moved to Main.
            viewModel.buildPerformanceInfo().let {
                withContext(Dispatchers.Main) {
                    performance = it
                }
            }
        }
    }

    // loading 标志防止重复执行
    private fun updateDashboard(block: suspend VmDashboardInfo.() -> Unit) {
        // A call made while an update runs is dropped, not queued. For example, a stopPackage
        // during a pending loadPerformance still sends the stop request but skips its dashboard
        // edit.
        if (loading) {
            return
        }
        loading = true
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 找不到的话，indexOfFirst 就是-1
                val positionStart =
                    adapter.items.indexOfFirst { it.flowType == 3 }
                val dashboardInfo =
                    adapter.items.getOrNull(positionStart)?.data as VmDashboardInfo?
                if (dashboardInfo != null) {
                    // Runs on IO with the dashboard object as receiver, so block edits the same
                    // object the adapter holds.
                    block(dashboardInfo)
                    withContext(Dispatchers.Main) {
                        // The performance object is passed as the payload, so the adapter can
                        // rebind just that part of the row.
                        adapter.notifyItemChanged(positionStart, dashboardInfo.performance)
                    }
                }
            } catch (e: Exception) {
                // Any exception from block is logged here and no notify happens for that update.
                e.printStackTrace()
            }
            // Sits after the try/catch, so the guard is released after both success and failure.
            loading = false
        }
    }

    private fun stopPackage(packName: String) {
        // The stop request runs on its own coroutine, apart from the dashboard edit below.
        lifecycleScope.launch(Dispatchers.Default) {
            val engine = vmEngineClient()
            engine?.stopPackage(packName)
        }
        updateDashboard {
            // Builds a new list, removes the app from it and then assigns it, rather than removing
            // from the list the adapter holds.
            val memoryApps = ArrayList(performance.packageMemoryList)
            val pos = memoryApps.indexOfFirst { packName == it.packageName }
            // Example: 3,000,000 used minus an app whose sumPss is 500,000 leaves 2,500,000. If
            // the package is not listed, pos is -1, the index throws, and updateDashboard catches
            // it before anything changes.
            performance.systemMemoryUsedBytes -= memoryApps[pos].sumPss
            memoryApps.removeAt(pos)
            performance.packageMemoryList = memoryApps
        }
    }

    private fun setupList() {
        // 关闭 change 动画
        val itemAnimator = requireBinding().recyclerView.itemAnimator as SimpleItemAnimator?
        itemAnimator?.supportsChangeAnimations = false
        requireBinding().recyclerView.layoutManager = LinearLayoutManager(requireBinding().root.context)
        // Only image items (flowType 4) react to a plain item click.
        adapter.setOnItemClickListener { _, _, position ->
            val flowItem = adapter.getItem(position)
            if (4 == flowItem?.flowType) {
                openRouteUri(flowItem.data as ImageFlowInfo)
            }
        }
        adapter.setOnShortcutListener(object : AssistantFlowAdapter.ShortcutListener {
            override fun onShortcutAddClick(pos: Int) {
                val fragment = VmInstalledAppFragment()
                // The picked app becomes an AppShortcutInfo added to the shortcut row at pos.
                fragment.setListener { appInfo ->
                    addShortcut(
                        pos,
                        AppShortcutInfo(
                            packageName = appInfo.packageName,
                            displayName = appInfo.appName,
                            iconUri = appInfo.iconUri
                        )
                    )
                }
                // Shown through childFragmentManager, so the dialog is owned by this fragment.
                fragment.showDialog(childFragmentManager)
            }

            override fun onShortcutLongPress(parentPosition: Int, childPosition: Int, shortCutAppInfo: AppShortcutInfo) {
                showRemoveShortcutDialog(parentPosition, shortCutAppInfo)
            }

            override fun onShortcutClick(parentPosition: Int, childPosition: Int, shortCutAppInfo: AppShortcutInfo) {
                // If there is no engine client, nothing is launched, but the toast still shows.
                val engine = vmEngineClient()
                engine?.launchApp(shortCutAppInfo.packageName)
                showToast(
                    context = requireContext(),
                    message = resources.getString(
                        R.string.shortcut_launching, shortCutAppInfo.displayName
                    )
                )
            }
        })
        adapter.setOnMemoryItemListener(object : AssistantFlowAdapter.MemoryItemListener {
            override fun onMemoryItemClick(pos: Int, packageMemoryInfo: PackageMemoryInfo) {
                // Only entries marked isDisplayMemory offer the stop dialog.
                if (packageMemoryInfo.isDisplayMemory) {
                    showStopPackageDialog(packageMemoryInfo.packageName, packageMemoryInfo.appName)
                }
            }
        })
        adapter.setOnInstallQueueItemListener { pos, installTask ->
            if (installTask.status == 4) {
                showInstallOptions(pos, installTask)
            }
        }
        requireBinding().recyclerView.adapter = adapter
        // There is one queue listener at a time, cleared in onDestroyView. Every callback hands
        // over the full current task list, and onQueueCleared passes an empty one, so the
        // dashboard always mirrors the whole queue.
        AppInstallQueue.setListener(object : AppInstallQueue.InstallListener {
            override fun onEnqueued(freshTasks: ArrayList<InstallQueueInfo>) {
                updateInstallTasks(freshTasks)
            }

            override fun onTaskStatusChanged(
                freshTasks: ArrayList<InstallQueueInfo>,
                installTask: InstallQueueInfo?,
                position: Int
            ) {
                updateInstallTasks(freshTasks)
            }

            override fun onTaskFinished(
                freshTasks: ArrayList<InstallQueueInfo>,
                updatingPosition: Int
            ) {
                updateInstallTasks(freshTasks)
            }

            override fun onQueueCleared() {
                updateInstallTasks(arrayListOf())
            }

            override fun onTaskRemoved(
                freshTasks: ArrayList<InstallQueueInfo>,
                position: Int
            ) {
                updateInstallTasks(freshTasks)
            }
        })
    }

    private fun openRouteUri(imageFlowInfo: ImageFlowInfo?) {
        try {
            // Only a non-empty routeUri is opened; failures from startActivity, such as no
            // matching activity, are caught and logged.
            if (imageFlowInfo != null && imageFlowInfo.routeUri != null && imageFlowInfo.routeUri.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(imageFlowInfo.routeUri)
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun addShortcut(position: Int, shortCutAppInfo: AppShortcutInfo) {
        val shortcutFlow = adapter.getItem(position)?.data as ShortcutFlowInfo?
        val shortcutList = shortcutFlow?.shortcuts
        // Caps the row at 10 shortcuts. The app is added in memory, the row rebinds, and then the
        // whole list is saved.
        if (shortcutList != null && shortcutList.size != 10) {
            shortcutList.add(shortCutAppInfo)
            adapter.notifyItemChanged(position)
            AppRepository.saveShortcuts(shortcutList)
        }
    }

    private fun showStopPackageDialog(packageName: String, appName: String) {
        val context = requireContext()
        AlertDialogKit.Builder(context)
            .setTitle(R.string.stop_app_title)
            .setMessage(getString(R.string.stop_app_message, appName))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { dialog: DialogInterface, _: Int ->
                stopPackage(packageName)
                dialog.dismiss()
            }.build().show()
    }

    private fun showInstallOptions(position: Int, task: InstallQueueInfo) {
        val context = requireContext()
        AlertDialogKit.Builder(context)
            .setTitle(R.string.remove_install_task_title)
            .setMessage(getString(R.string.remove_install_task_message, task.appName))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { dialog: DialogInterface, _: Int ->
                AppInstallQueue.removeTask(task, position)
                dialog.dismiss()
            }.build().show()
    }

    private fun showRemoveShortcutDialog(parentPosition: Int, shortCutAppInfo: AppShortcutInfo) {
        val context = requireContext()
        AlertDialogKit.Builder(context)
            .setTitle(R.string.remove_shortcut_title)
            .setMessage(getString(R.string.remove_shortcut_message, shortCutAppInfo.displayName))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { dialog: DialogInterface, _: Int ->
                val shortcutFlow = adapter.getItem(parentPosition)?.data as ShortcutFlowInfo?
                val shortcutList = shortcutFlow?.shortcuts
                if (shortcutList != null) {
                    // Removal matches by equality. If nothing matches, the list is unchanged but
                    // is still rebound and saved.
                    shortcutList.remove(shortCutAppInfo)
                    adapter.notifyItemChanged(parentPosition)
                    AppRepository.saveShortcuts(shortcutList)
                }
                dialog.dismiss()
            }.build().show()
    }

    // 消息类型 2002 时：事件 1001 刷新性能数据，事件 1013 按包名刷新快捷方式
    private val vmEventListener = VmEventListener { vmId, eventCode, msgType, params ->
        if (VMOSEvent.STATE_FINISH == msgType) {
            // Only events with msgType STATE_FINISH are handled; other event codes are ignored.
            when (eventCode) {
                VMOSEvent.TYPE_START -> {
                    loadPerformance()
                }

                ExRomService.PACKAGE_REMOVED -> {
                    // The package name comes from the event params and may be null, in which case
                    // refreshShortcutsFor relies on removeShortcuts to decide whether anything
                    // changes.
                    val packageName = params.getString("package_name")
                    refreshShortcutsFor(packageName)
                }
            }
        }
    }
}
