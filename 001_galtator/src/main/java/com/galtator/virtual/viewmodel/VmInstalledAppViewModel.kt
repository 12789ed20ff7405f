/*
 * Supplies the installed apps listed for the VM. A few fixed package names are looked up first,
 * and each is added only when AppRepository returns it. The installed list follows, and everything
 * is sorted by app name. The filtered variant then drops any app whose package already appears
 * among the shortcuts.
 */
package com.galtator.virtual.viewmodel

import androidx.lifecycle.ViewModel
import com.galtator.virtual.repository.AppRepository
import com.galtator.virtual.ui.model.InstalledInfo

class VmInstalledAppViewModel : ViewModel() {
    fun getFilteredInstalledApps(): List<InstalledInfo> {
        val shortcutApps = AppRepository.getShortcuts()
        // Matching is by package name alone, so an app is removed whenever any shortcut shares its
        // package.
        return getPinnedInstalledApps().filterNot { installed ->
            shortcutApps.any { shortcut -> shortcut.packageName == installed.packageName }
        }.toMutableList()
    }

    fun getPinnedInstalledApps(): List<InstalledInfo> {
        return buildList {
            AppRepository.getInstalledInfo("com.android.camera2")?.let(::add)
            AppRepository.getInstalledInfo("com.android.settings")?.let(::add)
            AppRepository.getInstalledInfo("mark.via")?.let(::add)
            // The result is sorted by app name, so the order of these additions does not decide
            // the final order.
            addAll(AppRepository.getInstalledList(true))
        }.sortedWith(AppNameComparator())
    }
}
