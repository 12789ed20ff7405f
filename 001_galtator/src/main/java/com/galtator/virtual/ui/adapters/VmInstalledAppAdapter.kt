/*
 * Binds each installed VM app to its icon, name and package name; the adapter reads the caller's
 * mutable list directly, so after removing entries from it the caller must notify.
 */
package com.galtator.virtual.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galtator.virtual.databinding.ItemVmInstalledAppBinding
import com.galtator.virtual.ui.model.InstalledInfo
import com.galtator.virtual.ui.view.AppIconLoader

/**
 * The apps installed in the VM; the list is the caller's, which removes picked apps from it.
 */
class VmInstalledAppAdapter(data: MutableList<InstalledInfo>) :
    BaseBindingAdapter<InstalledInfo, ItemVmInstalledAppBinding>(data) {

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemVmInstalledAppBinding =
        ItemVmInstalledAppBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    override fun onBindViewHolder(holder: BindingHolder<ItemVmInstalledAppBinding>, position: Int, item: InstalledInfo?) {
        // Rows with no item are left as they are.
        item ?: return
        AppIconLoader.load(holder.binding.icon, item.iconUri)
        holder.binding.name.text = item.appName
        holder.binding.packageName.text = item.packageName
    }
}
