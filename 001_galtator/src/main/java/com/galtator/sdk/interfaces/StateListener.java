package com.galtator.sdk.interfaces;

/** Told when the VM opens its microphone (its format) and closes it; AudioRecorder.write feeds the microphone. */
public interface StateListener {
    void startRecording(int sampleRateInHz, int channelConfig, int audioFormat);

    void stopRecording();
}
