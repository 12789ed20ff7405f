/*
 * Holds the display width, height, density dpi and frame rate as one value.
 */
package com.galtator.virtual.context

data class AppSettings(
    val width: Int,
    val height: Int,
    val dpi: Int,
    val fps: Int,
)
