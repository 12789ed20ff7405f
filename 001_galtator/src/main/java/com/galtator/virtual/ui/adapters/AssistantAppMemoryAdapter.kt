/*
 * Binds a capped list of per-app memory rows. Each row shows the app name, its sumPss formatted as
 * bytes, its icon and a bar for sumPss as a share of totalMemory. BaseBindingAdapter keeps the
 * full list and drives the binds. updateItems diffs the visible rows, swaps in the new list and
 * total, then dispatches, so changed rows rebind through the full or the payload path.
 */
package com.galtator.virtual.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.galtator.virtual.databinding.ItemAppMemoryBinding
import com.galtator.virtual.ktx.formatBytes
import com.galtator.virtual.ui.model.PackageMemoryInfo
import kotlin.math.min

class AssistantAppMemoryAdapter(
    data: List<PackageMemoryInfo>,
    var totalMemory: Long
) : BaseBindingAdapter<PackageMemoryInfo, ItemAppMemoryBinding>(data) {

    override fun onBindViewHolder(viewHolder: BindingHolder<ItemAppMemoryBinding>, position: Int, item: PackageMemoryInfo?) {
        bindItem(viewHolder.binding, item, false)
    }

    override fun onBindViewHolderWithPayloads(
        viewHolder: BindingHolder<ItemAppMemoryBinding>,
        position: Int, item: PackageMemoryInfo?,
        payloads: List<Any>
    ) {
        bindItem(viewHolder.binding, item, true)
    }

    /**
     * Percent is sumPss as a float over totalMemory times 100, truncated: 300 MB of 1200 MB gives
     * 25. A null item shows no name and zero bytes. payload goes to setProgress as its second
     * argument and is true only from the payload bind.
     */
    fun bindItem(itemBinding: ItemAppMemoryBinding, item: PackageMemoryInfo?, payload: Boolean) {
        itemBinding.itemMemory.apply {
            setText(item?.appName)
            setSubText((item?.sumPss ?: 0L).formatBytes())
            logoImage = item?.iconUri
            setProgress(((item?.sumPss ?: 0L).toFloat() / totalMemory * 100).toInt(), payload)
        }
    }

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemAppMemoryBinding {
        return ItemAppMemoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    /**
     * Shows at most five rows, even though the whole list is kept; only those rows are diffed.
     */
    override fun getItemCount(): Int = min(5, super.getItemCount())

    fun updateItems(
        newItems: List<PackageMemoryInfo>, newTotalMemory: Long,
        notifyPayload: Boolean
    ) {
        // The diff runs synchronously against the current list before setItems replaces it, so old
        // positions still index the old items. totalMemory is set before dispatch so every rebind
        // uses the new total.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = itemCount
            override fun getNewListSize() = min(5, newItems.size)
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return getItems()[oldItemPosition].packageName == newItems[newItemPosition].packageName
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return getItems()[oldItemPosition].let {
                    it.packageName == newItems[newItemPosition].packageName
                            && it.sumPss == newItems[newItemPosition].sumPss
                            && it.iconUri == newItems[newItemPosition].iconUri
                }
            }

            // A non-null payload sends changed rows to onBindViewHolderWithPayloads, while null
            // sends them to the full bind.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                return if (notifyPayload) null else true
            }
        })
        setItems(newItems)
        totalMemory = newTotalMemory
        result.dispatchUpdatesTo(this)
    }

}
