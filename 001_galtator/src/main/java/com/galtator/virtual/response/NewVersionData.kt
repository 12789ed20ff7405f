/*
 * Details of a newer release; numeric fields default to 0 and text fields to null, so missing
 * values read as empty.
 */
package com.galtator.virtual.response

data class NewVersionData(
    val versionCode: Long = 0,
    val versionName: String? = null,
    val releaseDate: Long = 0,
    val changelog: String? = null,
    val routeUri: String? = null,
    val downloadUrl: String? = null,
)
