/*
 * Shares one Gson, built on first use, that leaves HTML characters such as < and & unescaped in
 * its output.
 */
package com.galtator.virtual.ktx.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

object JsonProvider {
    private val gson: Gson by lazy { GsonBuilder().disableHtmlEscaping().create() }

    fun gson(): Gson = gson

    fun toJson(value: Any?): String = gson.toJson(value)
}

/**
 * Null when the text is not a JSON object.
 */
fun parseJsonObject(json: String?): JSONObject? = try {
    // A null json also yields null, without throwing.
    json?.let { JSONObject(it) }
} catch (e: Exception) {
    null
}
