/*
 * Watches volume and stream-mute broadcasts and tells one MuteListener whenever the combined
 * state, at least one checked stream muted, flips. register creates a VolumeChangeReceiver that
 * snapshots that state at once. Each broadcast then re-queries AudioManager for every checked
 * stream rather than reading the intent, and the listener is called only on a real change.
 * setListener may come before or after register, and unregister removes the receiver and drops the
 * listener. The AudioManager is looked up in the constructor with a service name produced by
 * decode.
 */
package com.galtator.exsocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.strings.runtime.DecoderState;
import com.galtator.exsocket.DebugConfig;

import java.nio.charset.StandardCharsets;

public class VolumeMuteMonitor {

    /**
     * These fields are read only inside decode while DecoderState.lock is held.
     */
    private static int decodeKey = 42;
    private static boolean decodeFromChars = true;
    private static boolean decodeFromBytes = true;
    private static char[] decodeTable = {};

    // Decodes an encoded string by reading the source backwards through the lookup table
    private static String decode(String chars, int[] integers, int incrementValue, String bytes) {
        // ISO_8859_1 maps each char to exactly one byte.
        final byte[] byteArray = bytes != null ? bytes.getBytes(StandardCharsets.ISO_8859_1) : null;
        final char[] charArray = chars != null ? chars.toCharArray() : null;
        synchronized (DecoderState.lock) {
            final char[] decryptionKeys = decodeTable;
            final int decryptionKeyIndex = decodeKey;
            if (decodeFromBytes) {
                final char[] decryptedCharArray = new char[DecoderState.length = byteArray.length];
                DecoderState.index = 0;
                while (DecoderState.index < DecoderState.length) {
                    decryptedCharArray[DecoderState.index] =
                            (char) (decryptionKeys[byteArray[(DecoderState.length - 1) - DecoderState.index] + incrementValue] - decryptionKeyIndex);
                    DecoderState.index++;
                }
                return new String(decryptedCharArray);
            }
            if (decodeFromChars) {
                final char[] decryptedCharArray = new char[DecoderState.length = charArray.length];
                DecoderState.index = 0;
                while (DecoderState.index < DecoderState.length) {
                    decryptedCharArray[DecoderState.index] =
                            (char) (decryptionKeys[charArray[(DecoderState.length - 1) - DecoderState.index] - incrementValue] - decryptionKeyIndex);
                    DecoderState.index++;
                }
                return new String(decryptedCharArray);
            }
            final char[] decryptedCharArray = new char[DecoderState.length = integers.length];
            DecoderState.index = 0;
            while (DecoderState.index < DecoderState.length) {
                decryptedCharArray[DecoderState.index] =
                        (char) (decryptionKeys[integers[(DecoderState.length - 1) - DecoderState.index] - incrementValue] - decryptionKeyIndex);
                DecoderState.index++;
            }
            return new String(decryptedCharArray);
        }
    }

    public static interface MuteListener {
        void onMuteChanged(boolean isMute);
    }

    private static class VolumeChangeReceiver extends BroadcastReceiver {
        private VolumeMuteMonitor mVolumeMuteMonitor;
        private boolean mLastMute = false;

        /**
         * The baseline is taken when register builds the receiver, so the first broadcast is
         * compared with the state at registration time.
         */
        public VolumeChangeReceiver(VolumeMuteMonitor volumeMuteMonitor) {
            mVolumeMuteMonitor = volumeMuteMonitor;

            mLastMute = isAnyMuted();
        }

        /**
         * One muted stream is enough to make the result true; only changes of this combined value
         * are reported.
         */
        private boolean isAnyMuted() {
            return mVolumeMuteMonitor.isMuted(AudioManager.STREAM_SYSTEM) ||
                    mVolumeMuteMonitor.isMuted(AudioManager.STREAM_RING) ||
                    mVolumeMuteMonitor.isMuted(AudioManager.STREAM_MUSIC) ||
                    mVolumeMuteMonitor.isMuted(AudioManager.STREAM_NOTIFICATION) ||
                    mVolumeMuteMonitor.isMuted(7) ||
                    mVolumeMuteMonitor.isMuted(AudioManager.STREAM_DTMF) ||
                    mVolumeMuteMonitor.isMuted(9);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener nothing is compared or stored, so a change made while no listener
            // was set is reported on the first broadcast after one is set.
            if (mVolumeMuteMonitor!=null && mVolumeMuteMonitor.getListener() != null) {
                boolean currentMute = isAnyMuted();
                // Example: baseline false, music gets muted, so the result is true and the
                // listener gets true; muting the ring stream as well keeps the result true and
                // sends nothing.
                if (mLastMute != currentMute) {
                    if (DebugConfig.enabled) {
                        LogUtils.debug("exvmosR","mLastMute "+mLastMute+" compared with currentMute "+currentMute);
                    }
                    mLastMute = currentMute;
                    mVolumeMuteMonitor.getListener().onMuteChanged(mLastMute);
                }
            }
        }

        /**
         * A missing stream-type extra reads as -1, which matches no non-negative stream type.
         */
        private boolean isStreamTypeFor(Intent intent, int streamType, String action) {
            return intent.getAction() != null && intent.getAction().equals(action) && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == streamType;
        }

        private boolean isMuteChangedFor(Intent intent, int streamType) {
            return isStreamTypeFor(intent, streamType, STREAM_MUTE_CHANGED_ACTION);
        }

        private boolean isVolumeChangedFor(Intent intent, int streamType) {
            return isStreamTypeFor(intent, streamType, VOLUME_CHANGED_ACTION);
        }
    }

    private MuteListener mListener;

    private Context mContext;
    private AudioManager mAudioManager;
    private VolumeChangeReceiver mReceiver;

    private final static String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private final static String STREAM_MUTE_CHANGED_ACTION = "android.media.STREAM_MUTE_CHANGED_ACTION";
    private final static String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    /**
     * The context is kept for the later register and unregister calls.
     */
    public VolumeMuteMonitor(Context context) {
        mContext = context;
        // The service name comes from decode and the result is cast to AudioManager, which every
        // mute query below relies on.
        mAudioManager = (AudioManager) context.getSystemService(decode(null, null, 127 - TextUtils.getTrimmedLength(""), "").intern());
    }

    public void setListener(MuteListener listener) {
        mListener = listener;
    }

    /**
     * Each call builds a fresh receiver, which also takes a new mute baseline.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(VOLUME_CHANGED_ACTION);
        filter.addAction(STREAM_MUTE_CHANGED_ACTION);
        mReceiver = new VolumeChangeReceiver(this);
        // Example: on API 26 or later the expression gives 43, so the receiver is registered with
        // RECEIVER_NOT_EXPORTED; below 26 it gives 29 and the two-argument form is used.
        if ((Build.VERSION.SDK_INT >= 26 ? 43 : 29) != 43) {
            mContext.registerReceiver(mReceiver , filter);
        } else {
            mContext.registerReceiver(mReceiver , filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public void unregister() {
        // Unregisters only when register has created a receiver; a non-null receiver gives '7',
        // which differs from '='.
        if ((mReceiver != null ? '7' : '=') != '=') {
            mContext.unregisterReceiver(mReceiver);
        }
        // The listener is cleared in every case.
        mListener = null;
    }

    /**
     * Returns isStreamMute unchanged: a muted stream gives 'H', which differs from 'Y', so the
     * result is true, while an unmuted stream gives false.
     */
    private boolean isMuted(int streamType) {
        if ((!isStreamMute(streamType) ? 'Y' : 'H') != 'Y') {
            return true;
        } else {
            return false;
        }
    }

    private MuteListener getListener() {
        return mListener;
    }

    private boolean isStreamMute(int streamType) {
        return mAudioManager.isStreamMute(streamType);
    }

    private int getStreamVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
    }
}
