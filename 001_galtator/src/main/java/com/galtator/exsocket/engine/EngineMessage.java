package com.galtator.exsocket.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtator.exsocket.utils.sync.ResultWaiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One host-to-plugin packet, marshalled at construction: actionType 0, what (the action), a serial and
 * the data. The plugin's answer (what 16 with the same serial) sets result.
 */
public class EngineMessage {
    public static final AtomicInteger serials = new AtomicInteger();
    public static final Map<String, EngineMessage> pending = new ConcurrentHashMap<>();

    public final Parcel parcel = Parcel.obtain();
    public final String serial;
    public final ResultWaiter<String> waiter = new ResultWaiter<>();
    public String result;

    /** A message whose answer is awaited: it waits from now on, as the answer may come before await begins. */
    public EngineMessage(int action, Parcelable data) {
        this(action, data, true);
    }

    /** A message no one waits for. */
    public EngineMessage(int action) {
        this(action, null, false);
    }

    private EngineMessage(int action, Parcelable data, boolean awaited) {
        this.serial = "m" + serials.incrementAndGet();
        parcel.writeInt(0);
        parcel.writeInt(action);
        parcel.writeString(serial);
        parcel.writeParcelable(data, 0);
        if (awaited) {
            pending.put(serial, this);
        }
    }

    /** Waits for the plugin's answer; result stays null when none comes in time. */
    public void await(long timeoutMs) {
        result = waiter.get(timeoutMs, null);
        pending.remove(serial);
    }

    /** Hands an answer packet (its map from PluginSession) to the message waiting with its serial. */
    public static void complete(Map map) {
        EngineMessage msg = pending.get((String) map.get("serial"));
        if (msg != null) {
            msg.waiter.set((String) map.get("data"));
        }
    }
}
