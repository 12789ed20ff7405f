/*
 * Orders InstalledInfo entries by appName using compareValues, which puts null names first.
 */
package com.galtator.virtual.viewmodel

import com.galtator.virtual.ui.model.InstalledInfo

class AppNameComparator : Comparator<InstalledInfo> {
    override fun compare(lhs: InstalledInfo, rhs: InstalledInfo): Int {
        return compareValues(lhs.appName, rhs.appName)
    }
}
