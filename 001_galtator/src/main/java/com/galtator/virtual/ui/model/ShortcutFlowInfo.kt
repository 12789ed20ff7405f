package com.galtator.virtual.ui.model

/** The shortcuts row; the list is edited in place and saved as it is. */
data class ShortcutFlowInfo(val shortcuts: MutableList<AppShortcutInfo>?)
