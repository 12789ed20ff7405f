/*
 * Shows a non-draggable bottom sheet listing pinned installed apps that have no shortcut yet, and
 * passes a tapped app to the registered listener. onViewCreated sets the title and starts
 * loadInstalledApps, which reads data on an IO coroutine and then builds the adapter on the main
 * thread. The click handler then uses the shortcut list that was read at load time.
 */
package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtator.virtual.R
import com.galtator.virtual.context.AppContext
import com.galtator.virtual.databinding.FragmentVmInstalledAppBinding
import com.galtator.virtual.repository.AppRepository
import com.galtator.virtual.ui.adapters.VmInstalledAppAdapter
import com.galtator.virtual.ui.model.InstalledInfo
import com.galtator.virtual.viewmodel.AssistantFlowViewModel
import com.galtator.virtual.viewmodel.VmInstalledAppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VmInstalledAppFragment : BaseCompatBottomSheetDialogFragment<FragmentVmInstalledAppBinding>() {

    private val viewModel: VmInstalledAppViewModel by viewModels()
    private val assistantFlowViewModel: AssistantFlowViewModel by viewModels()

    /**
     * Tapping a row while this is null still removes the row, but nobody is told which app was
     * chosen.
     */
    private var listener: OnAppSelectedListener? = null

    fun interface OnAppSelectedListener {
        fun onAppSelected(info: InstalledInfo)
    }

    fun setListener(listener: OnAppSelectedListener?) {
        this.listener = listener
    }

    override fun isDraggable(): Boolean {
        return false
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVmInstalledAppBinding {
        return FragmentVmInstalledAppBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getText(R.string.vm_installed_app_title))
        loadInstalledApps()
    }

    private fun loadInstalledApps() {
        // Reading happens on IO, and the views are then set up on Main, since the binding and
        // RecyclerView must only be touched on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val shortcuts = AppRepository.getShortcuts()
            // Only offer installed apps that don't already have a shortcut
            val installedApps = viewModel.getPinnedInstalledApps().filter { item ->
                shortcuts.find { it.packageName == item.packageName } == null
            }.toMutableList()
            withContext(Dispatchers.Main) {
                binding.recyclerView.layoutManager = LinearLayoutManager(AppContext.context)
                val adapter = VmInstalledAppAdapter(installedApps)
                adapter.setOnItemClickListener { _, _, position ->
                    if (shortcuts.size < 10) {
                        adapter.getItem(position)
                            ?.let { listener?.onAppSelected(it) }
                        // The app is taken out of installedApps, the list given to the adapter,
                        // and the whole list is then redrawn.
                        installedApps.removeAt(position)
                        binding.recyclerView.adapter?.notifyDataSetChanged()
                    }
                }
                binding.recyclerView.adapter = adapter
            }
        }
    }
}
