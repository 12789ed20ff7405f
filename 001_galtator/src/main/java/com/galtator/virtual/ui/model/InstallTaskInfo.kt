package com.galtator.virtual.ui.model

import com.galtator.virtual.model.InstallQueueInfo

/** The install queue as the dashboard shows it. */
data class InstallTaskInfo(val tasks: List<InstallQueueInfo>)
