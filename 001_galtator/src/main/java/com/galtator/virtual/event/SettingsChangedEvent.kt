package com.galtator.virtual.event

/**
 * Posted on the EventBus when settings that the assistant page shows have changed (e.g. its shortcuts were
 * cleared).
 */
data class SettingsChangedEvent(val changed: Boolean)
