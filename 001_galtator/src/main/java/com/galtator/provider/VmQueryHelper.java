/*
 * Wraps ContentResolver queries and updates against URIs that ProviderUris.getUri resolves from
 * the application context in AppContext2. Per-VM lookups select rows by vm_id and return only the
 * first row's data: a uuid, a mapped status, a VMOSStateInfo, or a column parsed from JSON.
 * Generic helpers do the same for a caller-given path. Most methods log exceptions through Logger,
 * return a default such as null, 0 or -1, and close their cursor before leaving; queryVm instead
 * hands its cursor to the caller. Most methods also step the shared static counters, and
 * decodeString rebuilds provider paths under a shared lock.
 */
package com.galtator.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Process;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.decoder.runtime.DecoderState;
import com.galtator.logger.Logger;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.CursorJsonUtils;
import com.galtator.utils.JsonUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * All members are static, so the class holds no per-instance state.
 */
public class VmQueryHelper {
    // Rolling counters mixed into the control flow.
    public static int callCounter = 0;
    /**
     * Starts at 1 while callCounter starts at 0. Methods write one counter from the other plus an
     * offset, reduced modulo 128, so both stay within 0..127.
     */
    public static int callIndex = 1;
    // Encoded string table read by decodeString.
    public static int decodeOffset = -1922034510;
    /**
     * Signed table values consumed by decodeString; entries are addressed relative to
     * decodeOffset.
     */
    public static byte[] encodedBytes = {-2, -15, 19, -19, 1, 20, -14, -9, 71, -62, -9, -11, -9};
    /**
     * Left null here; decodeString reads it only when encodedBytes is null.
     */
    public static short[] encodedShorts;

    /**
     * Added to the first argument of decodeString to form the first character.
     */
    public static int decodeKey = -443295348;
    /**
     * Added to the length argument, and to lengths read from the table, in decodeString.
     */
    public static int decodeShift = 13;

    /**
     * Looks up the uuid column for the row whose vm_id equals vmId. It returns the first match, or
     * null when there is no row, the cursor is null, or an exception is thrown; the exception is
     * logged and the cursor closed in finally.
     */
    public static String queryUuid(int vmId) {
        int step = callCounter + 21;
        callIndex = step % 128;
        int parity = step % 2;
        String uuid = null;
        Cursor cursor = null;
        try {
            Context context = AppContext2.getContext();
            // The provider path comes from decodeString, whose arguments are assembled from
            // platform calls and constants; intern() returns the canonical copy of the decoded
            // string.
            Uri uri = ProviderUris.getUri(context,
                    decodeString((byte) Color.alpha(0), AndroidCharacter.getMirror('0') - 62,
                            (short) (TextUtils.indexOf("", '0') + 1),
                            1922034521 - (ViewConfiguration.getTouchSlop() >> 8),
                            View.combineMeasuredStates(0, 0) + 443295466).intern());
            // vmId is bound as a selection argument rather than concatenated into the selection,
            // so the provider receives it as a string parameter.
            cursor = context.getContentResolver()
                    .query(uri, new String[]{"uuid"}, "vm_id = ?", new String[]{String.valueOf(vmId)}, null);
            // The null check covers a provider that returns no cursor; only the first row is read
            // even if several rows match.
            if (cursor != null && cursor.moveToFirst()) {
                uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                int foundStep = callIndex + 69;
                callCounter = foundStep % 128;
                int foundParity = foundStep % 2;
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int endStep = callIndex + 1;
        callCounter = endStep % 128;
        if (endStep % 2 != 0) {
            int trap = 36 / 0;
        }
        return uuid;
    }

    /**
     * Builds a VMOSStateInfo from all columns of the first vm row for vmId, or returns null when
     * no row matches or the query fails.
     */
    public static VMOSStateInfo queryVmState(int vmId) {
        int step = callCounter + 47;
        callIndex = step % 128;
        int parity = step % 2;
        VMOSStateInfo stateInfo = null;
        Cursor cursor = null;
        try {
            if (parity == 0) {
                cursor = queryVm(vmId, null);
                cursor.moveToFirst();
                throw null;
            }
            // queryVm receives a null projection, so every column is available to
            // VMOSStateInfo.newInstance. A null cursor here raises an exception that the handler
            // below logs, and the method then returns null.
            cursor = queryVm(vmId, null);
            if (cursor.moveToFirst()) {
                stateInfo = VMOSStateInfo.newInstance(cursor);
            }
        } catch (Exception e) {
            // The nested finally closes the cursor even if logging throws. stateInfo is returned
            // as it stands, which is null when the failure came before newInstance returned.
            try {
                Logger.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return stateInfo;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        int closeStep = callIndex + 65;
        callCounter = closeStep % 128;
        if (closeStep % 2 != 0) {
            cursor.close();
            int trap = 59 / 0;
            return stateInfo;
        }
        cursor.close();
        return stateInfo;
    }


    /**
     * Returns the mapped status of the first matching vm row, or 0 when there is no row or the
     * query fails. Example: a stored status of 5 comes back as 8 through mapStatus.
     */
    public static int queryStatus(int vmId) {
        int status = 0;
        Cursor cursor = null;
        try {
            // Only the status column is requested.
            cursor = queryVm(vmId, new String[]{"status"});
            if (cursor.moveToFirst()) {
                int step = callCounter + 45;
                callIndex = step % 128;
                if (step % 2 == 0) {
                    status = mapStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    int trap = 73 / 0;
                } else {
                    status = mapStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                }
            }
        } catch (Exception e) {
            // If logging itself throws, the cursor is closed before the rethrow. Otherwise it is
            // closed just below, and the default 0 or an already mapped status is returned.
            try {
                Logger.logException(e);
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                    int errorStep = callIndex + 109;
                    callCounter = errorStep % 128;
                    int errorParity = errorStep % 2;
                }
                throw th;
            }
            if (cursor != null) {
                cursor.close();
            }
            return status;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
                int errorStep = callIndex + 109;
                callCounter = errorStep % 128;
                int errorParity = errorStep % 2;
            }
            throw th;
        }
        int closeStep = callCounter + 17;
        callIndex = closeStep % 128;
        int closeParity = closeStep % 2;
        // There is no finally block here, so each exit path above closes the cursor itself, and
        // this line closes it on the normal path.
        cursor.close();
        return status;
    }

    /**
     * Runs the vm query for vmId with the given projection, where null means all columns, and
     * returns the raw cursor. The caller owns the cursor and must close it. Nothing is caught
     * here, so failures propagate to the caller.
     */
    public static Cursor queryVm(int vmId, String[] projection) {
        int step = callCounter + 65;
        callIndex = step % 128;
        int parity = step % 2;
        Context context = AppContext2.getContext();

        // These platform values become the decodeString arguments that produce the provider path.
        byte xorKey = (byte) (ViewConfiguration.getTapTimeout() >> 16);

        int lengthOffset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) - 14;

        float minVolume = AudioTrack.getMinVolume();

        float complexToFloat = TypedValue.complexToFloat(0);
        Uri uri = ProviderUris.getUri(context,
                decodeString(xorKey, lengthOffset, (short) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                        1922034510 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 443295466).intern());
        // The selection qualifies the column as vm.vm_id, unlike the bare vm_id used by the other
        // queries. The sixth argument is a null CancellationSignal.
        Cursor cursorQuery = context.getContentResolver()
                .query(uri, projection, "vm.vm_id = ?", new String[]{String.valueOf(vmId)}, null, null);
        int endStep = callIndex + 19;
        callCounter = endStep % 128;
        if (endStep % 2 == 0) {
            return cursorQuery;
        }
        int trap = 40 / 0;
        return cursorQuery;
    }

    /**
     * Reads the rom_info column for vmId and parses it into a RomInfo through queryColumn. The
     * result is null when the row is absent or the read fails.
     */
    public static RomInfo queryRomInfo(int vmId) {
        int step = callIndex + 103;
        callCounter = step % 128;
        int marker = 15;
        if (step % 2 == 0) {
            marker = 12;
        }
        RomInfo romInfo = queryColumn(vmId, "rom_info", RomInfo.class);
        if (marker != 12) {
            int trap = 80 / 0;
        }
        int endStep = callCounter + 27;
        callIndex = endStep % 128;
        if (endStep % 2 != 0) {
            return romInfo;
        }
        int trap = 4 / 0;
        return romInfo;
    }

    /**
     * Queries a caller-given provider path with all columns and converts the first row to a
     * JSONObject through CursorJsonUtils.toJson. It returns null for a null cursor, an empty
     * result, or a logged exception.
     */
    public static JSONObject queryJson(String path, String selection, String[] selectionArgs) {
        int step = callCounter + 27;
        callIndex = step % 128;
        int parity = step % 2;
        JSONObject jsonObject = null;
        Cursor cursor = null;
        try {
            try {
                Context context = AppContext2.getContext();
                cursor = context.getContentResolver().query(ProviderUris.getUri(context, path), null, selection, selectionArgs, null);
                if (parity == 0) {
                    throw null;
                }
                // This early return skips the close below, but the cursor is null here, so nothing
                // is left open.
                if (cursor == null) {
                    return null;
                }
                int readStep = callIndex + 117;
                callCounter = readStep % 128;
                if (readStep % 2 != 0) {
                    cursor.moveToFirst();
                    throw null;
                }
                if (cursor.moveToFirst()) {
                    jsonObject = CursorJsonUtils.toJson(cursor);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
                int errorStep = callCounter + 103;
                callIndex = errorStep % 128;
                int errorParity = errorStep % 2;
            }
            throw th;
        }
        // Reached after both the success path and the logged-exception path; the outer Throwable
        // handler closes the cursor for other errors.
        if (cursor != null) {
            cursor.close();
        }
        return jsonObject;
    }

    /**
     * Fetches one named column for vmId, treats its text as JSON, and deserializes it to type
     * through JsonUtils.fromJson. It returns null when no row matches or when an exception is
     * caught and logged. The cast to T is unchecked.
     */
    public static <T> T queryColumn(int vmId, String column, Class<T> type) {
        int step = callCounter + 79;
        callIndex = step % 128;
        int parity = step % 2;
        Cursor cursor = null;
        T value = null;
        try {
            Context context = AppContext2.getContext();
            byte xorKey = (byte) (ViewConfiguration.getFadingEdgeLength() >> 16);
            int lengthOffset = TextUtils.getOffsetBefore("", 0) - 14;
            long elapsedCpuTime = Process.getElapsedCpuTime();
            Uri uri = ProviderUris.getUri(context,
                    decodeString(xorKey, lengthOffset,
                            (short) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1),
                            KeyEvent.normalizeMetaState(0) + 1922034521,
                            443295466 - (KeyEvent.getMaxKeyCode() >> 16)).intern());
            // column goes into the projection as given, so it must name a real column. Otherwise
            // getColumnIndexOrThrow raises an exception, which is logged, and null is returned.
            cursor = context.getContentResolver()
                    .query(uri, new String[]{column}, "vm_id = ?", new String[]{String.valueOf(vmId)}, null);
            if (cursor.moveToFirst()) {
                value = (T) JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(column)), type);
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                    int errorStep = callCounter + 33;
                    callIndex = errorStep % 128;
                    int errorParity = errorStep % 2;
                }
                throw th;
            }
            if (cursor != null) {
                cursor.close();
            }
            return value;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
                int errorStep = callCounter + 33;
                callIndex = errorStep % 128;
                int errorParity = errorStep % 2;
            }
            throw th;
        }
        cursor.close();
        int endStep = callCounter + 103;
        callIndex = endStep % 128;
        int endParity = endStep % 2;
        return value;
    }

    /**
     * Translates a raw provider status into the value callers see. 5 becomes 8, 4 and 3 become 7,
     * and 2 becomes 1. One further value also becomes 7: 86 when callIndex + 67 is odd, 6 when it
     * is even. Every other value passes through unchanged. Example: status 2 is neither 5 nor 4
     * and fails the 7-test, so it returns 1.
     */
    public static int mapStatus(int status) {
        if (5 == status) {
            int step = callIndex + 59;
            callCounter = step % 128;
            int parity = step % 2;
            return 8;
        }
        if (4 != status) {
            int step = callIndex + 67;
            callCounter = step % 128;
            if ((step % 2 != 0 ? 86 != status : 6 != status) && 3 != status) {
                return 2 == status ? 1 : status;
            }
        }
        return 7;
    }

    /**
     * Returns the id column of the first row at path whose uuid matches. It returns -1 when
     * nothing matches, the cursor is null, or the query throws.
     */
    public static int queryIdByUuid(String path, String uuid) {
        int step = callIndex + 99;
        callCounter = step % 128;
        int parity = step % 2;
        Cursor cursor = null;
        int id = -1;
        try {
            try {
                Context context = AppContext2.getContext();
                Uri uri = ProviderUris.getUri(context, path);
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(uri, new String[]{"id"}, "uuid = ?", new String[]{uuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
                int errorStep = callIndex + 115;
                callCounter = errorStep % 128;
                int errorParity = errorStep % 2;
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        int endStep = callCounter + 45;
        callIndex = endStep % 128;
        int endParity = endStep % 2;
        return id;
    }

    /**
     * Copies the keys of json into ContentValues, skipping any listed in excludedKeys, and applies
     * them as an update to the rows at path that match where and whereArgs. Values are stored with
     * optString, so numbers, booleans and nested objects are written in their string form. Any
     * exception is logged and yields false.
     */
    public static boolean updateFromJson(JSONObject json, String path, String where, String[] whereArgs, String[] excludedKeys) {
        try {
            Context context = AppContext2.getContext();
            Uri uri = ProviderUris.getUri(context, path);
            ContentValues contentValues = new ContentValues();
            // A null json throws here and ends in the catch, which returns false.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                int step = callIndex + 69;
                callCounter = step % 128;
                boolean include = step % 2 == 0;
                String key = keys.next();
                // A null excludedKeys filters no key. Comparison is exact and case-sensitive
                // through String.equals.
                if (excludedKeys != null) {
                    int scanStep = callCounter + 69;
                    callIndex = scanStep % 128;
                    int index = scanStep % 2 == 0 ? 1 : 0;
                    int length = excludedKeys.length;
                    while (index < length) {
                        int compareStep = callCounter + 85;
                        callIndex = compareStep % 128;
                        if (compareStep % 2 == 0) {
                            key.equals(excludedKeys[index]);
                            throw null;
                        }
                        if (key.equals(excludedKeys[index])) {
                            include = false;
                            break;
                        }
                        index++;
                    }
                }
                if (include) {
                    int putStep = callCounter + 123;
                    callIndex = putStep % 128;
                    int putParity = putStep % 2;
                    contentValues.put(key, json.optString(key));
                    int afterStep = callCounter + 29;
                    callIndex = afterStep % 128;
                    int afterParity = afterStep % 2;
                }
            }
            // ContentResolver.update returns the number of rows changed; zero means no row matched
            // where, and the method reports false.
            if (context.getContentResolver().update(uri, contentValues, where, whereArgs) <= 0) {
                return false;
            }
            int endStep = callIndex + 33;
            callCounter = endStep % 128;
            if (endStep % 2 != 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    // Rebuilds a string from the encoded table, each char derived from the previous one.
    public static String decodeString(byte xorKey, int lengthOffset, short delta, int index, int first) {
        // Assigned inside the synchronized block and returned after the lock is released.
        String decoded;
        // DecoderState's static fields act as the working variables, so the lock stops concurrent
        // callers from interleaving their position and previous-character updates.
        synchronized (DecoderState.lock) {
            StringBuilder sb = new StringBuilder();
            // The output length is lengthOffset plus decodeShift. A sum of -1 is a sentinel: the
            // length is then read from the table at decodeOffset + index.
            int charCount = lengthOffset + decodeShift;
            boolean fromTable = charCount == -1;
            if (fromTable) {
                // encodedBytes takes precedence; encodedShorts is read only when encodedBytes is
                // null.
                if (encodedBytes != null) {
                    charCount = (byte) (encodedBytes[decodeOffset + index] + decodeShift);
                } else {
                    charCount = (short) (encodedShorts[decodeOffset + index] + decodeShift);
                }
            }
            // A length of zero or less yields an empty string.
            if (charCount > 0) {
                // position starts at the last table slot for this string, shifted by one when the
                // length came from the table. It is decremented for each character, so the table
                // is read backwards.
                DecoderState.position = index + charCount - 2 + decodeOffset + (fromTable ? 1 : 0);
                // The first character is first + decodeKey narrowed to 16 bits and needs no table
                // entry.
                DecoderState.current = (char) (first + decodeKey);
                DecoderState.previous = DecoderState.current;
                sb.append(DecoderState.current);
                DecoderState.iteration = 1;
                while (DecoderState.iteration < charCount) {
                    if (encodedBytes != null) {
                        // Each further character is the previous character plus the table value
                        // offset by delta and XORed with xorKey. Each character therefore builds
                        // on the one before it.
                        DecoderState.current = (char) (DecoderState.previous + ((byte) (encodedBytes[DecoderState.position--] + delta) ^ xorKey));
                    } else {
                        DecoderState.current = (char) (DecoderState.previous + ((short) (encodedShorts[DecoderState.position--] + delta) ^ xorKey));
                    }
                    sb.append(DecoderState.current);
                    DecoderState.previous = DecoderState.current;
                    DecoderState.iteration++;
                }
            }
            decoded = sb.toString();
        }
        return decoded;
    }

}
