/*
 * Converts objects to and from JSON text with one shared Gson, turns string arrays into
 * JSONArrays, and captures an Intent as a JSONObject. fromJson catches parse failures, so callers
 * only need a null check.
 */
package com.galtator.utils;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON conversion of the model classes (Gson) and of a few framework types. */
public class JsonUtils {
    /**
     * Gson keeps no per-call state, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** Null for null or malformed text. */
    public static <T> T fromJson(String json, Class<T> type) {
        // Null or empty text returns null before Gson is reached.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONArray toJsonArray(String[] values) {
        JSONArray array = new JSONArray();
        // A null array yields an empty JSONArray, not null.
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }

    /** The intent's action, data, type, package, component, flags, categories and extras. */
    public static JSONObject intentToJson(Intent intent) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so an intent with no action or data simply lacks those keys.
        json.putOpt("action", intent.getAction());
        json.putOpt("data", intent.getDataString());
        json.putOpt("type", intent.getType());
        json.putOpt("package", intent.getPackage());
        if (intent.getComponent() != null) {
            json.put("component", intent.getComponent().flattenToString());
        }
        json.put("flags", intent.getFlags());
        if (intent.getCategories() != null) {
            json.put("categories", new JSONArray(intent.getCategories()));
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            JSONObject extrasJson = new JSONObject();
            for (String key : extras.keySet()) {
                // wrap turns arrays, collections and maps held in extras into JSON containers.
                extrasJson.put(key, JSONObject.wrap(extras.get(key)));
            }
            json.put("extras", extrasJson);
        }
        return json;
    }
}
