/*
 * Declares Retrofit GET endpoints for three JSON files resolved against the client's base URL;
 * each call suspends and yields a nullable BaseResponse wrapping one payload type.
 */
package com.galtator.virtual.repository

import com.galtator.virtual.response.AppConfigData
import com.galtator.virtual.response.AssistantData
import com.galtator.virtual.response.BaseResponse
import com.galtator.virtual.response.NewVersionData
import retrofit2.http.GET

interface AppApiService {
    @GET("app-config.json")
    suspend fun fetchAppConfig(): BaseResponse<AppConfigData>?

    @GET("new-version.json")
    suspend fun fetchNewVersion(): BaseResponse<NewVersionData>?

    @GET("assistant-info.json")
    suspend fun fetchAssistantInfo(): BaseResponse<AssistantData>?
}
