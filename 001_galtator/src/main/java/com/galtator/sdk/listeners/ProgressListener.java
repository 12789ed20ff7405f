package com.galtator.sdk.listeners;

/** Progress of a long task, in percent. */
public interface ProgressListener {
    void onProgress(int progress, String message);

    default void onProgress(int progress) {
        onProgress(progress, null);
    }
}
