/*
 * Reads and writes per-VM records through a content provider, keyed by vm_id. Getters delegate to
 * VmQueryHelper. Setters serialize the models with JsonUtils and update the rom_info, env_info,
 * default_env_info or property_info columns of the matching row. Each write Uri comes from
 * ProviderUris.getUri with a name built by decodeString. Every method except decodeString may also
 * step the shared counters flowState and flowSeed.
 */
package com.galtator.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.decoder.runtime.DecodeState;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.provider.ProviderUris;
import com.galtator.provider.VmQueryHelper;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.JsonUtils;

public class VmDataStore {

    /**
     * Methods read one counter, add a constant and store the sum mod 128 in a counter, so an
     * updated value stays within 0..127. For example, with flowSeed at 1, getRomInfo sets
     * flowState to (1 + 103) % 128 = 104.
     */
    public static int flowState = 0;
    public static int flowSeed = 1;
    /**
     * decodeKey and encodedChars are the inputs to decodeString; changing either changes every
     * provider name built from them.
     */
    public static long decodeKey = 3760201819390366622L;
    public static char[] encodedChars = {'v', '\u53f3'};

    public static RomInfo getRomInfo(int vm_id) {
        int step = flowSeed + 103;
        flowState = step % 128;
        int parity = step % 2;
        // The counter updates around this query do not alter the rom_info that is returned.
        RomInfo rom_info = VmQueryHelper.queryRomInfo(vm_id);
        int step2 = flowSeed + 63;
        flowState = step2 % 128;
        int parity2 = step2 % 2;
        return rom_info;
    }

    public static boolean setRomInfo(int i, RomInfo romInfo) {
        // A null romInfo yields (char) 16, which differs from '9', so the method returns false
        // before any provider call.
        if ((romInfo == null ? (char) 16 : '9') != '9') {
            int step = flowState + 73;
            flowSeed = step % 128;
            int parity = step % 2;
            return false;
        }
        Context context = AppContext2.getContext();
        long uptimeMillis = SystemClock.uptimeMillis();
        // With positive uptime, touch slop below 256 and fling velocity below 65536, the arguments
        // come to offset 0 (sign 1 minus 1), char 0 and length 2.
        Uri buildVmUri = ProviderUris.getUri(context, decodeString((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1, (char) (ViewConfiguration.getTouchSlop() >> 8), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2).intern());
        ContentValues contentValues = new ContentValues();
        contentValues.put("rom_info", JsonUtils.toJson(romInfo));
        // Only rows whose vm_id equals i are updated, and the changed-row count alone decides the
        // result.
        int update = context.getContentResolver().update(buildVmUri, contentValues, "vm_id = ?", new String[]{String.valueOf(i)});
        // When no row matches, update returns 0 and the method returns false.
        boolean z = update > 0;
        if ((z ? 0 : 31) == 31) {
            int step = flowSeed + 33;
            flowState = step % 128;
            int parity = step % 2;
        }
        return z;
    }

    public static int getEngineState(int i) {
        int step = flowState + 97;
        flowSeed = step % 128;
        if ((step % 2 == 0 ? (char) 1 : '6') != 1) {
            // An odd step takes this branch and returns the provider status for VM i.
            return VmQueryHelper.queryStatus(i);
        }
        VmQueryHelper.queryStatus(i);
        throw null;
    }

    public static boolean setDefaultEnvInfo(int i, VMOSEnvInfo vMOSEnvInfo) {
        int seed = flowSeed;
        int i2 = (seed + 3) % 128;
        flowState = i2;
        int i3 = i2 % 2;
        boolean z = false;
        // A null vMOSEnvInfo makes the method return before any provider write.
        if ((vMOSEnvInfo == null ? ';' : 'C') != 'C') {
            int i4 = seed + 65;
            flowState = i4 % 128;
            return i4 % 2 != 0 ? true : false;
        }
        Context context = AppContext2.getContext();
        // For edge slop below 65536 the shifts give 0 and 0, and getMirror('0') returns '0' (48)
        // because digits have no mirror, so the length is 50 - 48 = 2, the same arguments as in
        // setRomInfo.
        Uri buildVmUri = ProviderUris.getUri(context, decodeString(ViewConfiguration.getEdgeSlop() >> 16, (char) (KeyEvent.getMaxKeyCode() >> 16), 50 - AndroidCharacter.getMirror('0')).intern());
        ContentValues contentValues = new ContentValues();
        String json = JsonUtils.toJson(vMOSEnvInfo);
        // The same JSON fills both default_env_info and env_info, so setting a default also
        // replaces the current environment.
        contentValues.put("default_env_info", json);
        contentValues.put("env_info", json);
        int update = context.getContentResolver().update(buildVmUri, contentValues, "vm_id = ?", new String[]{String.valueOf(i)});
        if (update > 0) {
            int step = flowSeed + 61;
            flowState = step % 128;
            int parity = step % 2;
            z = true;
        }
        return z;
    }

    /**
     * Holds DecodeState.lock for the whole loop because the position lives in the shared
     * DecodeState.index, which concurrent calls would otherwise overwrite. Output char k is
     * encodedChars[i + k] XOR (k * decodeKey) XOR c. At k = 0 the middle term is 0, so the first
     * char is encodedChars[i] ^ c. i + i2 must not exceed encodedChars.length, or the read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String decodeString(int i, char c, int i2) {
        synchronized (DecodeState.lock) {
            char[] cArr = new char[i2];
            DecodeState.index = 0;
            while (true) {
                int i3 = DecodeState.index;
                if (i3 >= i2) {
                    return new String(cArr);
                }
                // The cast to char keeps only the low 16 bits of the 64-bit XOR.
                cArr[i3] = (char) (((long) encodedChars[i + i3]) ^ (((long) i3) * decodeKey) ^ ((long) c));
                DecodeState.index = i3 + 1;
            }
        }
    }

    public static IBinder getEngineCallback(Context context, int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("vm_id", i);
        Uri engineCallbackUri = ProviderUris.getUri(AppContext2.getContext());
        // Calls the provider method getEngineCallback with vm_id in the extras and takes the
        // binder under engine_callback_binder; this Uri comes from the one-argument getUri with no
        // decoded name.
        IBinder binder = context.getContentResolver().call(engineCallbackUri, "getEngineCallback", (String) null, bundle).getBinder("engine_callback_binder");
        int step = flowState + 19;
        flowSeed = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            throw null;
        }
        return binder;
    }

    public static VMOSEnvInfo getDefaultEnvInfo(int vm_id) {
        int step = flowSeed + 1;
        flowState = step % 128;
        boolean z = step % 2 == 0;
        // Reads the default_env_info column of the row and deserializes it as a VMOSEnvInfo.
        VMOSEnvInfo env_info = VmQueryHelper.queryColumn(vm_id, "default_env_info", VMOSEnvInfo.class);
        if (!z) {
            int crash = 58 / 0;
        }
        return env_info;
    }

    public static boolean updateEnvInfo(int i, VMOSEnvInfo vMOSEnvInfo, VMOSPropertyInfo vMOSPropertyInfo) {
        boolean z = false;
        if (vMOSEnvInfo == null) {
            int step = flowState + 75;
            flowSeed = step % 128;
            if (step % 2 == 0) {
                int crash = 99 / 0;
                if (vMOSPropertyInfo == null) {
                    return false;
                }
            } else if (vMOSPropertyInfo == null) {
                return false;
            }
        }
        Context context = AppContext2.getContext();
        // For pid and tid below 4194304 both shifts give 0, and resolveSize(0, 0) with an
        // unspecified spec returns 0, so the length is 2.
        Uri buildVmUri = ProviderUris.getUri(context, decodeString(android.os.Process.myPid() >> 22, (char) (android.os.Process.myTid() >> 22), 2 - View.resolveSize(0, 0)).intern());
        ContentValues contentValues = new ContentValues();
        // Each non-null model fills only its own column, so a null model leaves that stored value
        // unchanged.
        if ((vMOSEnvInfo != null ? (char) '0' : 'W') != 'W') {
            contentValues.put("env_info", JsonUtils.toJson(vMOSEnvInfo));
        }
        if ((vMOSPropertyInfo != null ? '1' : '4') == '1') {
            contentValues.put("property_info", JsonUtils.toJson(vMOSPropertyInfo));
            int step = flowSeed + 93;
            flowState = step % 128;
            int parity = step % 2;
        }
        // The result is true only when at least one row with vm_id i was updated.
        if (context.getContentResolver().update(buildVmUri, contentValues, "vm_id = ?", new String[]{String.valueOf(i)}) > 0) {
            int seed = flowSeed;
            int step = seed + 91;
            flowState = step % 128;
            int parity = step % 2;
            int step2 = seed + 59;
            flowState = step2 % 128;
            int parity2 = step2 % 2;
            z = true;
        } else {
            int step = flowSeed + 85;
            flowState = step % 128;
            int parity = step % 2;
        }
        return z;
    }
}
