package com.galtator.exsocket.view;

import android.content.Context;
import android.os.Handler;

import com.galtator.exsocket.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the overlay state each ROM last reported (event 20/1); the engine thread's handler runs it. */
public class OverlayController {
    public final Context context;
    public final Handler handler;
    public final Map<Integer, Integer> states = new ConcurrentHashMap<>();

    public OverlayController(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void onEvent(int romId, Object view, int data) {
        LogUtils.debug("exvmoseng", "overlay rom " + romId + " state " + data);
        states.put(romId, data);
    }
}
