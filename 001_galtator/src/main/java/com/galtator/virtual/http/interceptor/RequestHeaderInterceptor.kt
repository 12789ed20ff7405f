/*
 * Copies each outgoing request with an X-Package-Name header taken from AppContext2, then passes
 * the copy down the chain.
 */
package com.galtator.virtual.http.interceptor

import com.galtator.sdk.AppContext2
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's identity to every request.
 */
class RequestHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any earlier value.
        val request = chain.request().newBuilder()
            .header("X-Package-Name", AppContext2.getPackageName())
            .build()
        return chain.proceed(request)
    }
}
