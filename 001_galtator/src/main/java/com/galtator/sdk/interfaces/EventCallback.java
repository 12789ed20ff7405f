/*
 * Two callbacks, both allowed to throw any Exception: one receives an audio format, the other a
 * byte range.
 */
package com.galtator.sdk.interfaces;

/** Receives the VM's audio output stream. */
public interface EventCallback {
    void startAudio(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws Exception;

    int writeAudio(byte[] data, int offset, int length) throws Exception;
}
