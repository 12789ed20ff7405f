/*
 * Turns the event type codes (1000-1100) and state codes (2000-2003) into short lowercase names,
 * and a Bundle into one brace-delimited line, so both can go into log lines. The two code ranges
 * do not overlap, so a single switch can name a value of either kind.
 */
package com.galtator.event;

import android.os.Bundle;

/** Names of the VM event types and states, for logs. */
public class VMOSEvent {
    public static final int TYPE_INSTALL_ROM = 1000;
    public static final int TYPE_START = 1001;
    public static final int TYPE_SHUTDOWN = 1002;
    public static final int TYPE_ABNORMAL_EXIT = 1003;
    public static final int TYPE_SHUTDOWN_COMPLETED = 1005;
    public static final int TYPE_SURFACE_PREPARED = 1006;
    public static final int TYPE_ENGINE_STARTED = 1007;
    public static final int TYPE_UPGRADE_ROM = 1017;
    public static final int TYPE_AUDIO_STREAM = 1026;
    public static final int TYPE_STATUS = 1100;

    public static final int STATE_START = 2000;
    public static final int STATE_PROGRESS = 2001;
    public static final int STATE_FINISH = 2002;
    public static final int STATE_ERROR = 2003;

    /**
     * Any value outside both ranges, such as 1004 or -1, falls through to its decimal text, so the
     * result is never null.
     */
    public static String valueToString(int value) {
        switch (value) {
            case TYPE_INSTALL_ROM: return "install_rom";
            case TYPE_START: return "start";
            case TYPE_SHUTDOWN: return "shutdown";
            case TYPE_ABNORMAL_EXIT: return "abnormal_exit";
            case TYPE_SHUTDOWN_COMPLETED: return "shutdown_completed";
            case TYPE_SURFACE_PREPARED: return "surface_prepared";
            case TYPE_ENGINE_STARTED: return "engine_started";
            case TYPE_UPGRADE_ROM: return "upgrade_rom";
            case TYPE_AUDIO_STREAM: return "audio_stream";
            case TYPE_STATUS: return "status";
            case STATE_START: return "state_start";
            case STATE_PROGRESS: return "state_progress";
            case STATE_FINISH: return "state_finish";
            case STATE_ERROR: return "state_error";
            default: return String.valueOf(value);
        }
    }

    /** "{key=value, ...}", or "null". */
    public static String bundleToPrintString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The builder holds only "{" until the first pair is written, so a length above 1
            // means a pair is already there and a separator is due; an empty bundle yields "{}".
            if (sb.length() > 1) {
                sb.append(", ");
            }
            // The raw value is appended through String.valueOf, so a null value prints as "null"
            // and an array prints as its type and hash rather than its contents.
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
