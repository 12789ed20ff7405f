/*
 * Drives a multi-type assistant feed. Each item's flowType picks a shortcut grid (2), a dashboard
 * that combines an install queue and a performance panel (3), or an image card (any other value,
 * including the 4 used for a null item). Full binds cast item.data to the matching info type and
 * fill the whole card, while payload binds refresh only the dashboard panel the payload names. The
 * dashboard's nested queue and memory lists keep their adapters across binds and are updated in
 * place, whereas the shortcut grid gets a fresh adapter on each bind. Taps in nested lists go to
 * listener fields that are read when the event happens.
 */
package com.galtator.virtual.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewbinding.ViewBinding
import com.galtator.virtual.databinding.ItemAssistantFlowImageBinding
import com.galtator.virtual.databinding.LayoutAssistantFlowDashboardBinding
import com.galtator.virtual.databinding.LayoutAssistantFlowInstallQueueBinding
import com.galtator.virtual.databinding.LayoutAssistantFlowPerformanceBinding
import com.galtator.virtual.databinding.LayoutAssistantFlowShortcutsBinding
import com.galtator.virtual.ktx.formatBytes
import com.galtator.virtual.ktx.imageRequest
import com.galtator.virtual.ktx.loadImage
import com.galtator.virtual.model.InstallQueueInfo
import com.galtator.virtual.ui.model.AppShortcutInfo
import com.galtator.virtual.ui.model.AssistantFlowItem
import com.galtator.virtual.ui.model.ImageFlowInfo
import com.galtator.virtual.ui.model.InstallTaskInfo
import com.galtator.virtual.ui.model.PackageMemoryInfo
import com.galtator.virtual.ui.model.ShortcutFlowInfo
import com.galtator.virtual.ui.model.VmDashboardInfo
import com.galtator.virtual.ui.model.VmPerformanceInfo

class AssistantFlowAdapter(
    data: List<AssistantFlowItem>,
) : BaseBindingAdapter<AssistantFlowItem, ViewBinding>(data) {

    interface MemoryItemListener {

        /**
         * @param absoluteAdapterPosition 0-up
         */
        fun onMemoryItemClick(absoluteAdapterPosition: Int, item: PackageMemoryInfo)
    }

    fun interface InstallQueueItemListener {

        /**
         * @param absoluteAdapterPosition 0-up
         */
        fun onInstallQueueItemClick(absoluteAdapterPosition: Int, item: InstallQueueInfo)
    }

    interface ShortcutListener {
        fun onShortcutClick(absoluteAdapterPosition: Int, shortcutAdapterPosition: Int, item: AppShortcutInfo)
        fun onShortcutAddClick(absoluteAdapterPosition: Int)
        /**
         * @param absoluteAdapterPosition 0-up - Flow Position
         * @param shortcutAdapterPosition 0-up - Shortcut Position
         */
        fun onShortcutLongPress(absoluteAdapterPosition: Int, shortcutAdapterPosition: Int, item: AppShortcutInfo)
    }

    /**
     * A null item maps to 4, which onCreateViewHolder does not list, so it inflates an image card.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.flowType ?: 4
    }

    override fun createBinding(
        parent: ViewGroup,
        viewType: Int
    ): ViewBinding {
        // Placeholder only; onCreateViewHolder inflates the real bindings
        return ViewBinding { View(parent.context) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<ViewBinding> {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            2 -> {
                LayoutAssistantFlowShortcutsBinding.inflate(inflater, parent, false)
            }

            3 -> {
                val viewBinding = LayoutAssistantFlowDashboardBinding.inflate(inflater, parent, false)
                // Change animations are turned off on the nested app list, so rows changed by its
                // diff rebind without running a change animation.
                val itemAnimator = (viewBinding.layoutAssistantPerformance.recyclerApps.itemAnimator as SimpleItemAnimator?)
                itemAnimator?.supportsChangeAnimations = false
                viewBinding
            }

            else -> {
                ItemAssistantFlowImageBinding.inflate(inflater, parent, false)
            }
        }.let {
            BindingHolder(it)
        }
    }

    /**
     * Picks the bind by the binding class made in onCreateViewHolder. The dashboard gets a null
     * payload here, which means both of its panels are bound.
     */
    override fun onBindViewHolder(viewHolder: BindingHolder<ViewBinding>, position: Int, item: AssistantFlowItem?) {
        val itemBinding = viewHolder.binding
        when (itemBinding) {
            is LayoutAssistantFlowShortcutsBinding -> {
                bindShortcuts(viewHolder, itemBinding, item?.data as ShortcutFlowInfo?)
            }

            is LayoutAssistantFlowDashboardBinding -> {
                bindDashboardPayload(itemBinding, item?.data as VmDashboardInfo?)
            }

            is ItemAssistantFlowImageBinding -> {
                bindImage(itemBinding, item?.data as ImageFlowInfo?)
            }
        }
    }

    /**
     * Only the dashboard reacts to payloads, and only the first payload is examined. Other card
     * types rebind nothing on this path.
     */
    override fun onBindViewHolderWithPayloads(
        viewHolder: BindingHolder<ViewBinding>,
        position: Int, item: AssistantFlowItem?,
        payloads: List<Any>
    ) {
        val itemBinding = viewHolder.binding
        if (itemBinding is LayoutAssistantFlowDashboardBinding) {
            bindDashboardPayload(itemBinding, item?.data as VmDashboardInfo?, payloads.firstOrNull())
        }
    }

    fun bindDashboardPayload(
        itemBinding: LayoutAssistantFlowDashboardBinding,
        item: VmDashboardInfo?,
        payload: Any? = null
    ) {
        // A null payload rebinds both panels. An InstallTaskInfo refreshes only the queue, and a
        // VmPerformanceInfo refreshes only performance, with true passed down. Any other payload
        // type rebinds nothing.
        if (payload == null || payload is InstallTaskInfo) {
            bindInstallQueue(itemBinding.layoutAssistantInstallQueue, item?.installTask)
        }
        val performancePayload = payload is VmPerformanceInfo
        if (payload == null || performancePayload) {
            bindPerformance(itemBinding.layoutAssistantPerformance, item?.performance, performancePayload)
        }
    }

    fun bindImage(itemBinding: ItemAssistantFlowImageBinding, item: ImageFlowInfo?) {
        // A null item leaves whatever image the recycled view already shows.
        if (item != null) {
            itemBinding.ivAssistant.let {
                it.imageRequest(item.imageUri).loadImage(it)
            }
        }
    }

    fun bindInstallQueue(itemBinding: LayoutAssistantFlowInstallQueueBinding, item: InstallTaskInfo?) {
        if (item == null) {
            return
        }
        // The badge counts every task in item.tasks.
        itemBinding.tvBadge.text = item.tasks.size.toString()
        val installQueue = itemBinding.recyclerTasks
        // An existing queue adapter is reused and updated. Only the first bind creates one,
        // together with a vertical LinearLayoutManager that has auto-measure on.
        val adapter = installQueue.adapter.let {
            // reuse adapter
            if (it is AssistantInstallQueueAdapter) {
                it.updateItems(item.tasks)
                it
            } else {
                val layoutManager = LinearLayoutManager(itemBinding.root.context)
                layoutManager.isAutoMeasureEnabled = true
                installQueue.layoutManager = layoutManager
                AssistantInstallQueueAdapter(item.tasks).apply {
                    // A long press passes the row index within the queue to
                    // onInstallQueueItemClick and returns true, so the press is consumed.
                    setOnItemLongClickListener { _, _, i ->
                        getItem(i)?.let { itemData ->
                            installQueueListener?.onInstallQueueItemClick(i, itemData)
                        }
                        true
                    }
                    installQueue.adapter = this
                }
            }
        }
        // Either the task list or the empty view is shown, never both.
        if (adapter.itemCount > 0) {
            installQueue.visibility  = View.VISIBLE
            itemBinding.installQueueEmpty.visibility = View.GONE
        } else {
            installQueue.visibility = View.GONE
            itemBinding.installQueueEmpty.visibility = View.VISIBLE
        }
    }

    fun bindPerformance(itemBinding: LayoutAssistantFlowPerformanceBinding, item: VmPerformanceInfo?, payload: Boolean) {
        if (item == null) {
            return
        }
        itemBinding.storageInfo.apply {
            // Percent is package over device storage times 100, truncated: 2 GB of 8 GB gives 25.
            // The division is in float, so a zero device size gives Infinity, which toInt turns
            // into Int.MAX_VALUE.
            setProgress(((item.packageStorageSize.toFloat() / item.deviceStorageSize) * 100).toInt(), payload)
            setSubText(item.packageStorageSize.formatBytes() + " / " + item.deviceStorageSize.formatBytes())
        }
        itemBinding.ramInfo.apply {
            // RAM percent is used system memory over device memory: 3 GB of 12 GB gives 25.
            setProgress(((item.systemMemoryUsedBytes.toFloat() / item.deviceMemorySize) * 100).toInt(), payload)
            setSubText(item.systemMemoryUsedBytes.formatBytes() + " / " + item.deviceMemorySize.formatBytes())
        }

        val appsRecycler = itemBinding.recyclerApps
        val adapter = appsRecycler.adapter.let {
            // reuse adapter
            if (it is AssistantAppMemoryAdapter) {
                // item.systemMemoryUsedBytes is the total here, so each app's bar shows its share of used
                // memory, not device memory. Passing false makes changed rows take the payload
                // bind.
                it.updateItems(item.packageMemoryList, item.systemMemoryUsedBytes, false)
                it
            } else {
                val manager = LinearLayoutManager(itemBinding.root.context)
                manager.isAutoMeasureEnabled = true
                appsRecycler.layoutManager = manager
                // The first bind creates the adapter with used system memory as its total, the
                // same total the reuse path passes. A row tap reports the row index within the
                // memory list.
                AssistantAppMemoryAdapter(item.packageMemoryList, item.systemMemoryUsedBytes).apply {
                    setOnItemClickListener { _, _, i ->
                        getItem(i)?.let { itemData ->
                            memoryListener?.onMemoryItemClick(i, itemData)
                        }
                    }
                    appsRecycler.adapter = this
                }
            }
        }
        // The memory adapter caps itemCount at five, so any non-empty list shows the recycler.
        appsRecycler.visibility = if (adapter.itemCount > 0)  View.VISIBLE else View.GONE
    }

    fun bindShortcuts(
        viewHolder: RecyclerView.ViewHolder,
        itemBinding: LayoutAssistantFlowShortcutsBinding,
        item: ShortcutFlowInfo?
    ) {
        if (item == null) {
            return
        }
        val ctx = itemBinding.root.context
        // Every bind installs a new five-column grid and a new adapter, so no shortcut adapter
        // state survives a rebind.
        itemBinding.shortcutsRecycler.layoutManager = GridLayoutManager(ctx, 5)

        // Null shortcuts are bound as an empty list.
        itemBinding.shortcutsRecycler.adapter = AssistantShortcutAdapter(item.shortcuts ?: emptyList()).apply {
            setOnItemClickListener { _, _, i ->
                // view type 1 is the "add" entry
                if (1 == getItemViewType(i)) {
                    // layoutPosition is read when the tap happens, so it reflects the card's
                    // current slot in the feed rather than its slot at bind time.
                    shortcutListener?.onShortcutAddClick(viewHolder.layoutPosition)
                } else {
                    getItem(i)?.let {
                        shortcutListener?.onShortcutClick(viewHolder.layoutPosition, i, it)
                    }
                }
            }
            setOnItemLongClickListener { _, _, i ->
                if (1 != getItemViewType(i)) {
                    getItem(i)?.let {
                        shortcutListener?.onShortcutLongPress(viewHolder.layoutPosition, i, it)
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * The nested click lambdas read these fields at event time, so a listener set after binding
     * still receives later events.
     */
    private var memoryListener: MemoryItemListener? = null
    private var shortcutListener: ShortcutListener? = null
    private var installQueueListener: InstallQueueItemListener? = null

    fun setOnMemoryItemListener(listener: MemoryItemListener?) {
        this.memoryListener = listener
    }

    fun setOnShortcutListener(listener: ShortcutListener?) {
        this.shortcutListener = listener
    }

    fun setOnInstallQueueItemListener(listener: InstallQueueItemListener?) {
        this.installQueueListener = listener
    }

    private var layoutMode: Int = 1

    private var flowCount: Int = 0
}
