/*
 * Passes recorded audio bytes on to the native audio manager's recordingWrite and returns what it
 * returns.
 */
package com.galtator.sdk;

import com.galtator.core.utils.NativeAudioManagerUtil;

public class AudioRecorder {
    public int write(byte[] data, int size) {
        return NativeAudioManagerUtil.getInstance().recordingWrite(data, size);
    }
}
