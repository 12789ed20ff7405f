package com.galtator.virtual.ui.model

/** The dashboard row: the install queue and the VM's performance, each rebound on its own. */
data class VmDashboardInfo(var installTask: InstallTaskInfo?, var performance: VmPerformanceInfo)
