/*
 * Shows the shortcuts plus a trailing add tile; the tile sits at the position just past the list,
 * where getItem returns null, so the bind draws the add icon and label there.
 */
package com.galtator.virtual.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galtator.virtual.R
import com.galtator.virtual.databinding.ItemShortcutBinding
import com.galtator.virtual.ui.model.AppShortcutInfo
import com.galtator.virtual.ui.view.AppIconLoader

/**
 * The shortcuts grid, with an "add" tile (view type 1) after them while there are fewer than 10.
 */
class AssistantShortcutAdapter(data: List<AppShortcutInfo>) :
    BaseBindingAdapter<AppShortcutInfo, ItemShortcutBinding>(data) {

    /**
     * Example: 3 shortcuts give 4 rows with the add tile at position 3; 10 or more give no add
     * tile.
     */
    override fun getItemCount(): Int = super.getItemCount().let { if (it < 10) it + 1 else it }

    /**
     * super.getItemCount() is the real list size, so only the tile's position gets type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position == super.getItemCount()) 1 else 0

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemShortcutBinding =
        ItemShortcutBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    override fun onBindViewHolder(holder: BindingHolder<ItemShortcutBinding>, position: Int, item: AppShortcutInfo?) {
        // A null item means the add tile, since getItem is null past the list end.
        if (item == null) {
            holder.binding.icon.setImageResource(R.drawable.ic_add)
            holder.binding.name.setText(R.string.add_shortcut)
        } else {
            AppIconLoader.load(holder.binding.icon, item.iconUri)
            holder.binding.name.text = item.displayName
        }
    }
}
