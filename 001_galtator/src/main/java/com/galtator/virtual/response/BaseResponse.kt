package com.galtator.virtual.response

/**
 * Envelope of every config file: the payload sits under "data".
 */
data class BaseResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null,
)
