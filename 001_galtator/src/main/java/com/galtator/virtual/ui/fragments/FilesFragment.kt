/*
 * Lists a folder of the pane and keeps the shown path, the rows and the listener in step.
 * onViewCreated wires the adapter and opens the last path, or the root the first time. Every move
 * goes through navigateTo. It records the path at once, lists and sorts the folder on the IO
 * dispatcher, then on the main thread refills the shared rows, adds a parent entry, shows the path
 * and tells the listener. Subclasses map pane paths to device files through rootPath, resolveFile,
 * listFileItems and openDirectory.
 */
package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtator.virtual.R
import com.galtator.virtual.databinding.FragmentFilesBinding
import com.galtator.virtual.databinding.ItemFileBinding
import com.galtator.virtual.ktx.formatBytes
import com.galtator.virtual.ui.adapters.BaseBindingAdapter
import com.galtator.virtual.ui.adapters.BindingHolder
import com.galtator.virtual.ui.model.FileInfoItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A file pane: lists a folder (folders first, then the files with an enabled suffix), opens
 * folders on click and reports files and the folder it shows to its listener. Arguments: "title"
 * and "enabled_file_suffixes" (none: every file).
 */
abstract class FilesFragment : BaseCompatFragment<FragmentFilesBinding>() {

    interface FileSelectionListener {
        fun onDirectoryChanged(fragment: Fragment, path: String, absoluteFile: File)
        fun onFileClicked(fragment: Fragment, item: FileInfoItem)
    }

    /**
     * While this is null, file clicks and folder changes are not reported to anyone.
     */
    private var listener: FileSelectionListener? = null
    /**
     * This list is the adapter's own data. It is cleared and refilled in place only on the main
     * thread, followed by notifyDataSetChanged.
     */
    private val items = ArrayList<FileInfoItem>()
    private val adapter = FileAdapter(items)

    /** The folder the pane opens and can't go above. */
    open val rootPath: String get() = "/"

    /**
     * Set before the listing starts, so reload repeats the latest request even while that request
     * is still loading.
     */
    var path: String = ""
        private set

    fun setFileSelectionListener(listener: FileSelectionListener?) {
        this.listener = listener
    }

    /** The file a pane path stands for. */
    open fun resolveFile(path: String): File = File(path)

    /**
     * Both a folder click and the first opening come through here, so a subclass can intercept
     * either one.
     */
    open fun openDirectory(directoryPath: String) {
        navigateTo(directoryPath)
    }

    /**
     * When listFiles returns null (the folder is unreadable or not a folder), the result is an
     * empty list. The pane path and the absolute path are both the file's absolute path, and
     * createFileItem drops files whose suffix is not enabled.
     */
    open fun listFileItems(
        directoryPath: String,
        directoryAbsoluteFile: File,
        enabledFileSuffixes: Set<String>
    ): List<FileInfoItem> = directoryAbsoluteFile.listFiles().orEmpty().mapNotNull {
        FileInfoItem.createFileItem(it.absolutePath, it.absolutePath, enabledFileSuffixes)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentFilesBinding =
        FragmentFilesBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.text = arguments?.getString("title")
        binding.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            if (item.isDirectory) openDirectory(item.path) else listener?.onFileClicked(this, item)
        }
        // The fragment outlives its view, so a recreated view reopens the folder it showed last.
        openDirectory(path.ifEmpty { rootPath })
    }

    fun reload() {
        navigateTo(path)
    }

    /** Lists the folder off the main thread; an entry ".." leads to its parent below the root. */
    fun navigateTo(path: String) {
        this.path = path
        // With no suffix argument the set is empty, and then every file is listed.
        val suffixes = arguments?.getStringArray("enabled_file_suffixes").orEmpty().toSet()
        lifecycleScope.launch(Dispatchers.IO) {
            val directory = resolveFile(path)
            val list = listFileItems(path, directory, suffixes)
                .sortedWith(compareBy<FileInfoItem> { !it.isDirectory }.thenBy { it.name.lowercase() })
            // The parent comes from the pane path string. For example, "/sdcard/Download" gives
            // "/sdcard", while "/" gives null, so it gets no parent entry.
            val parent = File(path).parent
            withContext(Dispatchers.Main) {
                items.clear()
                // The check is a plain string compare with rootPath. The entry is a folder of size
                // 0, so a click on it opens the parent.
                if (path != rootPath && parent != null) {
                    items.add(FileInfoItem(parent, resolveFile(parent).absolutePath, getString(R.string.parent_directory), true, 0))
                }
                items.addAll(list)
                adapter.notifyDataSetChanged()
                binding.path.text = path
                // The listener receives the directory file that was resolved on the IO dispatcher.
                listener?.onDirectoryChanged(this@FilesFragment, path, directory)
            }
        }
    }

    private class FileAdapter(data: List<FileInfoItem>) : BaseBindingAdapter<FileInfoItem, ItemFileBinding>(data) {
        override fun createBinding(parent: ViewGroup, viewType: Int): ItemFileBinding =
            ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        override fun onBindViewHolder(holder: BindingHolder<ItemFileBinding>, position: Int, item: FileInfoItem?) {
            item ?: return
            holder.binding.icon.setImageResource(if (item.isDirectory) R.drawable.ic_folder else R.drawable.ic_file)
            holder.binding.name.text = item.name
            // Folders show an empty size, and files show their byte count formatted.
            holder.binding.size.text = if (item.isDirectory) "" else item.size.formatBytes()
        }
    }
}
