/*
 * Pairs a session id with its AudioRecorder. getListener, getFilter and getCallback return null
 * here, so a plain Session supplies no state listener, event callback or session callback.
 */
package com.galtator.sdk;

import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.SessionCallback;
import com.galtator.sdk.interfaces.StateListener;

public class Session {
    public int id;
    public AudioRecorder recorder;

    public Session(int id, AudioRecorder recorder) {
        this.id = id;
        this.recorder = recorder;
    }


    public StateListener getListener() {
        return null;
    }

    public EventCallback getFilter() {
        return null;
    }

    public SessionCallback getCallback() {
        return null;
    }


    public AudioRecorder getRecorder() {
        return recorder;
    }

    public int getId() {
        return id;
    }

}
