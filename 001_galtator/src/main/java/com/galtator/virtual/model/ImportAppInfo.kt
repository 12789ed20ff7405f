package com.galtator.virtual.model

import com.galtator.virtual.ui.model.InstalledInfo

/**
 * A device app offered for import; status 0 not selected, 1 selected, 2 queued, 3 installing.
 */
data class ImportAppInfo(
    val appInfo: InstalledInfo,
    var status: Int = 0,
)
