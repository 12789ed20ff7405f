/*
 * Binds each queued install task to a row: its icon, its app name or, when that is missing, the
 * file name of its path, and a status label. Status 4 gets the highlight colour; every other
 * status gets the secondary text colour.
 */
package com.galtator.virtual.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.galtator.virtual.R
import com.galtator.virtual.databinding.ItemInstallTaskBinding
import com.galtator.virtual.model.InstallQueueInfo
import com.galtator.virtual.ui.view.AppIconLoader
import java.io.File

/**
 * The install queue: each task's app and its status (2 waiting, 3 installing, 4 failed).
 */
class AssistantInstallQueueAdapter(data: List<InstallQueueInfo>) :
    BaseBindingAdapter<InstallQueueInfo, ItemInstallTaskBinding>(data) {

    /**
     * Replaces the list reference and redraws every row; there is no diffing, so any change costs
     * a full rebind.
     */
    fun updateItems(items: List<InstallQueueInfo>) {
        setItems(items)
        notifyDataSetChanged()
    }

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemInstallTaskBinding =
        ItemInstallTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    override fun onBindViewHolder(holder: BindingHolder<ItemInstallTaskBinding>, position: Int, item: InstallQueueInfo?) {
        // Rows with no item are left as they are.
        item ?: return
        val binding = holder.binding
        AppIconLoader.load(binding.icon, item.iconUri)
        // With no appName, /sdcard/a/game.apk shows as game.apk.
        binding.name.text = item.appName ?: File(item.filepath).name
        binding.status.setText(
            when (item.status) {
                3 -> R.string.install_status_installing
                4 -> R.string.install_status_failed
                else -> R.string.install_status_queued
            }
        )
        binding.status.setTextColor(
            ContextCompat.getColor(binding.root.context, if (item.status == 4) R.color.highlight else R.color.textSecondary)
        )
    }
}
