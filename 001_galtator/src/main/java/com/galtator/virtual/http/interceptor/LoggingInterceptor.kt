package com.galtator.virtual.http.interceptor

import com.galtator.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs the header interceptor, then logs the exchange: the request line and status at BASIC, with headers at
 * HEADERS, with the response body at BODY.
 */
class LoggingInterceptor(private val headerInterceptor: Interceptor) : Interceptor {
    enum class Level { NONE, BASIC, HEADERS, BODY }

    private var level = Level.NONE

    fun setLevel(level: Level): LoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = headerInterceptor.intercept(chain)
        if (level == Level.NONE) return response
        val request = response.request
        Logger.info("--> ${request.method} ${request.url} <-- ${response.code}")
        if (level >= Level.HEADERS) Logger.info("${request.headers}${response.headers}")
        if (level == Level.BODY) Logger.info(response.peekBody(Long.MAX_VALUE).string())
        return response
    }
}
