/*
 * Selection lives on the items themselves: toggleSelection and clearSelection change each item's
 * status and notify only the rows they change, and getSelectedApps reads the statuses back. Rows
 * show the check mark and selected state for status 1, and a queued or installing label for 2 and
 * 3.
 */
package com.galtator.virtual.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtator.virtual.R
import com.galtator.virtual.databinding.ItemImportAppBinding
import com.galtator.virtual.model.ImportAppInfo
import com.galtator.virtual.ui.view.AppIconLoader

/**
 * The grid of device apps to import. status 1: selected, 2: waiting in the install queue, 3: being
 * installed (2 and 3 can't be selected), 0: none of these.
 */
class ImportAppAdapter(data: List<ImportAppInfo>) : BaseBindingAdapter<ImportAppInfo, ItemImportAppBinding>(data) {

    fun toggleSelection(position: Int) {
        // Out-of-range positions give null and are ignored.
        val item = getItem(position) ?: return
        // Queued or installing items keep their status, so a tap can't select them.
        if (item.status == 2 || item.status == 3) return
        // 1 becomes 0; any other status that gets here becomes 1.
        item.status = if (item.status == 1) 0 else 1
        notifyItemChanged(position)
    }

    fun getSelectedApps(): List<ImportAppInfo> = getItems().filter { it.status == 1 }

    fun clearSelection() {
        // Only rows that were selected are redrawn.
        getItems().forEachIndexed { i, item ->
            if (item.status == 1) {
                item.status = 0
                notifyItemChanged(i)
            }
        }
    }

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemImportAppBinding =
        ItemImportAppBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    override fun onBindViewHolder(holder: BindingHolder<ItemImportAppBinding>, position: Int, item: ImportAppInfo?) {
        item ?: return
        val binding = holder.binding
        AppIconLoader.load(binding.icon, item.appInfo.iconUri)
        binding.name.text = item.appInfo.appName
        binding.check.visibility = if (item.status == 1) View.VISIBLE else View.GONE
        binding.status.visibility = if (item.status == 2 || item.status == 3) View.VISIBLE else View.GONE
        // Set even while hidden; it only shows for 2 and 3, where 3 reads installing and 2 queued.
        binding.status.setText(if (item.status == 3) R.string.install_status_installing else R.string.install_status_queued)
        binding.root.isSelected = item.status == 1
    }
}
