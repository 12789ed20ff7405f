package com.galtator.core.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;

import com.galtator.logger.Logger;
import com.galtator.sdk.AudioRecorder;
import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.StateListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** The VM's audio on the host: where its output goes, its mute and sound-touch settings, its recorder. */
public class NativeAudioManagerUtil {
    public static final NativeAudioManagerUtil INSTANCE = new NativeAudioManagerUtil();
    public Context context;
    public EventCallback audioSink;
    public StateListener recorder;
    public boolean muted;
    public double[] soundTouch = {1.0, 1.0, 1.0};
    /** The thread that plays the VM's output; a newer player ends the one before. */
    public volatile Thread player;
    /** The thread that records the host's microphone for the VM, while the VM records. */
    public volatile Thread recording;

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

    /** Hands audio recorded for the VM to the VM's microphone. */
    public int recordingWrite(byte[] data, int size) {
        return NativeUtil.AudioRecordData(data, Math.min(size, data.length));
    }

    /** The guest's audio output at path, at the player's default rate. */
    public static void startAudioPlayer(String path) {
        startAudioPlayer(path, 44100);
    }

    /**
     * Plays the guest's audio output, 16-bit stereo PCM that the guest appends to the file at path, through the
     * audio sink, or on the host's audio output when there is none; runs until a newer player starts.
     */
    public static void startAudioPlayer(String path, int sampleRate) {
        Thread self = Thread.currentThread();
        INSTANCE.player = self;
        EventCallback sink = INSTANCE.audioSink != null ? INSTANCE.audioSink : INSTANCE.new HostAudioOutput();
        byte[] buffer = new byte[4096];
        File file = new File(path);
        try {
            sink.startAudio(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, buffer.length, AudioTrack.MODE_STREAM);
            while (INSTANCE.player == self && !file.exists()) {
                Thread.sleep(20);
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                while (INSTANCE.player == self) {
                    int n = in.read(buffer);
                    if (n > 0) {
                        sink.writeAudio(buffer, 0, n);
                    } else {
                        Thread.sleep(20);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /** The VM opened its microphone: the recorder, or the host's microphone when there is none, records into it until stopRecording. */
    public synchronized void startRecording(int sampleRate, int channelConfig, int audioFormat) {
        if (recorder != null) {
            recorder.startRecording(sampleRate, channelConfig, audioFormat);
            return;
        }
        recording = new Thread(() -> record(sampleRate, channelConfig, audioFormat), "vm-record");
        recording.start();
    }

    public synchronized void stopRecording() {
        if (recorder != null) {
            recorder.stopRecording();
        }
        recording = null;
    }

    public final void record(int sampleRate, int channelConfig, int audioFormat) {
        int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat), 4096);
        AudioRecord host = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, size);
        AudioRecorder vm = new AudioRecorder();
        byte[] buffer = new byte[size];
        try {
            host.startRecording();
            while (recording == Thread.currentThread()) {
                int n = host.read(buffer, 0, buffer.length);
                if (n > 0) {
                    vm.write(buffer, n);
                }
            }
            host.stop();
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            host.release();
        }
    }

    /** The host's audio output: an AudioTrack in the stream's format; while muted it plays silence. */
    public class HostAudioOutput implements EventCallback {
        public AudioTrack track;

        @Override
        public void startAudio(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
                               int bufferSizeInBytes, int mode) {
            int size = Math.max(bufferSizeInBytes, AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat));
            track = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, size, mode);
            track.play();
        }

        @Override
        public int writeAudio(byte[] data, int offset, int length) {
            return track.write(muted ? new byte[data.length] : data, offset, length);
        }
    }

    /**
     * Records for the VM from a local socket: while the VM records, what is written into the socket goes to its
     * microphone; the recording's format goes to the listener as event 1027 when the socket connects.
     */
    public static class SocketAudioRecorder implements StateListener {
        public final String socketName;
        public final OnEventDispatcherListener listener;
        /** The socket of the recording under way. */
        public LocalSocket socket;

        public SocketAudioRecorder(String socketName, OnEventDispatcherListener listener) {
            this.socketName = socketName;
            this.listener = listener;
        }

        @Override
        public synchronized void startRecording(int sampleRateInHz, int channelConfig, int audioFormat) {
            try {
                LocalSocket connected = new LocalSocket(LocalSocket.SOCKET_STREAM);
                connected.connect(new LocalSocketAddress(socketName));
                socket = connected;
                Bundle bundle = new Bundle();
                bundle.putInt("sample_rate_in_hz", sampleRateInHz);
                bundle.putInt("channel_config", channelConfig);
                bundle.putInt("audio_format", audioFormat);
                listener.onEventDispatcher(1027, bundle);
                new Thread(() -> record(connected), "vm-record").start();
            } catch (IOException e) {
                Logger.warn(e);
            }
        }

        /** The VM closed its microphone: the socket's reading ends. */
        @Override
        public synchronized void stopRecording() {
            try {
                if (socket != null) {
                    socket.shutdownInput();
                }
            } catch (IOException e) {
                Logger.warn(e);
            }
            socket = null;
        }

        public final void record(LocalSocket socket) {
            AudioRecorder vm = new AudioRecorder();
            byte[] buffer = new byte[4096];
            try (LocalSocket in = socket) {
                InputStream stream = in.getInputStream();
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    vm.write(buffer, n);
                }
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
    }
}
