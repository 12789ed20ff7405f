package com.galtator.virtual.ui.model

/**
 * One row of the assistant feed. flowType 2: shortcuts (ShortcutFlowInfo), 3: dashboard
 * (VmDashboardInfo), 4: image card (ImageFlowInfo).
 */
data class AssistantFlowItem(val flowType: Int, val data: Any?)
