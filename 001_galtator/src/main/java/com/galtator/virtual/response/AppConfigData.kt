/*
 * The remote app config that AppSettingsRepository fetches and caches; every field defaults to
 * null.
 */
package com.galtator.virtual.response

data class AppConfigData(
    val phantomProcsArticleUrl: String? = null,
    val feedbackUrl: String? = null,
    val shareAppUrl: String? = null,
    val contactMessage: String? = null,
)
