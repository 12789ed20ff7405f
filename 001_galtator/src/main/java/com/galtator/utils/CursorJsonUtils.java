/*
 * Reads only the cursor's current row, so the caller must move the cursor first; a repeated column
 * name keeps the last value.
 */
package com.galtator.utils;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/** One cursor row as a JSON object, each column by its type. */
public class CursorJsonUtils {
    public static JSONObject toJson(Cursor cursor) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Every integer is stored as a long.
                    json.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    json.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    json.put(name, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    // NO_WRAP keeps the Base64 text free of line breaks.
                    json.put(name, android.util.Base64.encodeToString(cursor.getBlob(i), android.util.Base64.NO_WRAP));
                    break;
                default:
                    // Reached for FIELD_TYPE_NULL, giving JSON null.
                    json.put(name, JSONObject.NULL);
                    break;
            }
        }
        return json;
    }
}
