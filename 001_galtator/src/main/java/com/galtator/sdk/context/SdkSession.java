/*
 * Holds two process-wide string values kept in static fields: a device identifier that lasts
 * across restarts and a session id that lasts only for the current process. The identifier is read
 * lazily from the "session" shared preferences and created and saved there on first use. The
 * session id is made fresh from a random UUID.
 */
package com.galtator.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.RandomUtils;

import java.util.UUID;

public class SdkSession {
    public static SharedPreferences prefs;
    public static String identifier;
    public static String sessionId;

    /**
     * Loads the identifier once and caches it; if loading throws, the error is logged and null is
     * returned, and the next call retries.
     */
    public static String getIdentifier() {
        try {
            if (identifier == null) {
                identifier = loadOrCreateIdentifier();
            }
        } catch (Exception e) {
            Logger.error("getIdentifier error -> " + e.getMessage());
        }
        return identifier;
    }

    public static String getSessionId() {
        try {
            if (sessionId == null) {
                // A UUID with its dashes removed leaves 32 hex characters, e.g. "3f2a…" with no
                // separators. It is never persisted, so each new process gets a new id.
                sessionId = UUID.randomUUID().toString().replace("-", "");
            }
        } catch (Exception e) {
            Logger.error("getSessionId error -> " + e.getMessage());
        }
        return sessionId;
    }

    public static String loadOrCreateIdentifier() {
        String id = getPreferences().getString("sdk_identifier", null);
        // The first run stores a new "lt"-prefixed id, and later runs read that same value back.
        if (id == null) {
            id = "lt" + RandomUtils.nextId();
            getPreferences().edit().putString("sdk_identifier", id).apply();
        }
        return id;
    }

    public static SharedPreferences getPreferences() {
        if (prefs == null) {
            Context context = AppContext2.getContext();
            // Opened with MODE_MULTI_PROCESS so that several processes of the app read the same
            // file. It needs AppContext2 to have a context before the first call.
            prefs = context.getSharedPreferences("session", Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }
}
