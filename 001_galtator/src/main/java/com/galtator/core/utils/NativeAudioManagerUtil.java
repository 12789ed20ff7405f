package com.galtator.core.utils;

import android.content.Context;
import android.os.Bundle;

import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.StateListener;

/** The VM's audio on the host: where its output goes, its mute and sound-touch settings, its recorder. */
public class NativeAudioManagerUtil {
    public static final NativeAudioManagerUtil INSTANCE = new NativeAudioManagerUtil();
    public Context context;
    public EventCallback audioSink;
    public StateListener recorder;
    public boolean muted;
    public double[] soundTouch = {1.0, 1.0, 1.0};
    /** Audio recorded on the host for the VM's microphone, kept until the guest reads it. */
    public final java.io.ByteArrayOutputStream recording = new java.io.ByteArrayOutputStream();
    public static String playerPath;
    public static int playerSampleRate;

    public interface OnEventDispatcherListener {
        void onEventDispatcher(int eventCode, Bundle bundle);
    }

    public static NativeAudioManagerUtil getInstance() {
        return INSTANCE;
    }

    public void initNativeAudioManager(Context context, EventCallback audioSink, StateListener recorder) {
        this.context = context;
        this.audioSink = audioSink;
        this.recorder = recorder;
    }

    public void setSoundTouch(double pitch, double rate, double tempo) {
        soundTouch = new double[]{pitch, rate, tempo};
    }

    public void vmAudioTrackMuteCtr(boolean muted) {
        this.muted = muted;
    }

    public synchronized int recordingWrite(byte[] data, int size) {
        int n = Math.min(size, data.length);
        recording.write(data, 0, n);
        return n;
    }

    /** The guest's audio output at path, at the player's default rate. */
    public static void startAudioPlayer(String path) {
        startAudioPlayer(path, 44100);
    }

    public static void startAudioPlayer(String path, int sampleRate) {
        playerPath = path;
        playerSampleRate = sampleRate;
    }

    /** Records for the VM from a local socket; its events go to the listener. */
    public static class SocketAudioRecorder implements StateListener {
        public final String socketName;
        public final OnEventDispatcherListener listener;

        public SocketAudioRecorder(String socketName, OnEventDispatcherListener listener) {
            this.socketName = socketName;
            this.listener = listener;
        }
    }
}
