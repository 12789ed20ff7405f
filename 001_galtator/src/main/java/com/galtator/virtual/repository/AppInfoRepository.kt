/*
 * Fetches the app config, new-version and assistant documents and unwraps each BaseResponse to its
 * data. Every fetch makes an AppApiService proxy over one Retrofit that RetrofitProvider builds
 * lazily on first use. Any exception is printed and becomes null, so callers cannot tell a network
 * error, a parse failure, a null body and a missing data field apart.
 */
package com.galtator.virtual.repository

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.galtator.sdk.AppContext2
import com.galtator.virtual.http.interceptor.LoggingInterceptor
import com.galtator.virtual.http.interceptor.RequestHeaderInterceptor
import com.galtator.virtual.response.AppConfigData
import com.galtator.virtual.response.AssistantData
import com.galtator.virtual.response.NewVersionData
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object AppInfoRepository {

    /**
     * Returns null rather than throwing; the try covers both building the proxy and the suspended
     * request.
     */
    suspend fun fetchAppConfig(): AppConfigData? {
        return try {
            createApiService().fetchAppConfig()?.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun fetchNewVersion(): NewVersionData? {
        return try {
            createApiService().fetchNewVersion()?.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun fetchAssistantInfo(): AssistantData? {
        return try {
            createApiService().fetchAssistantInfo()?.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Builds a new proxy on every call, but the Retrofit and OkHttp client behind it are shared.
     */
    fun createApiService(): AppApiService {
        return getRetrofit().create(AppApiService::class.java)
    }

    /**
     * lazy in its default synchronized mode, so concurrent first calls build RetrofitProvider's
     * Retrofit only once.
     */
    private val retrofitLazy = lazy(RetrofitProvider)

    fun getRetrofit(): Retrofit = retrofitLazy.value

    object RetrofitProvider : Function0<Retrofit> {
        override fun invoke(): Retrofit {
            // Scalars is registered before Gson so that String return types get the raw body;
            // Retrofit uses the first factory that accepts a type.
            // The system property "galtator.config.url" points runs and tests at a local config server.
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(System.getProperty("galtator.config.url") ?: "https://config.example/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .disableHtmlEscaping()
                            .create()
                    )
                )
            // Each 30-second timeout bounds one phase of a call, not the call as a whole.
            val okHttpClientBuilder = OkHttpClient.Builder().apply {
                readTimeout(30, TimeUnit.SECONDS)
                connectTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                // Full body logging only in debuggable builds
                if (AppContext2.isDebuggable()) {
                    // As a network interceptor it sees the request as sent on the wire, after
                    // redirects and the headers OkHttp adds.
                    addNetworkInterceptor(LoggingInterceptor(RequestHeaderInterceptor()).setLevel(LoggingInterceptor.Level.BODY))
                }
            }
            return retrofitBuilder
                .client(okHttpClientBuilder.build())
                .build()
        }
    }
}
