package com.galtator.virtual.ui.model

/** A shortcut to an app in the VM, stored as JSON (AppRepository). */
data class AppShortcutInfo(val packageName: String, val displayName: String, val iconUri: String?)
