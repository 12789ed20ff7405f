/*
 * Sends engine events through one static binder proxy, reconnecting it when needed. Every public
 * send method ends in dispatchEvent, which pings the proxy and, if that fails, fetches a fresh
 * binder for the current VM id before calling onEvent. The call runs either on the caller's thread
 * or queued on a single background handler thread, and the proxy and handler are shared by all
 * callers in the process.
 */
package com.galtator.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.galtator.annotation.Nullable;
import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;

public class EngineEventDispatcher {

    public static VMOSEngineService engineProxy;
    /**
     * Backed by a dedicated HandlerThread started in the static block, so asynchronous events run
     * one at a time in posting order.
     */
    public static final Handler eventHandler;

    static {
        HandlerThread thread = new HandlerThread("engine-event-thread");
        thread.start();
        eventHandler = new Handler(thread.getLooper());
    }

    private EngineEventDispatcher() {}

    public static void sendEvent(int type, int state, @Nullable Bundle data) {
        dispatchEvent(false, type, state, data);
    }

    public static void sendResult(int type, @Nullable Bundle data) {
        // A non-null bundle is changed in place: its code entry is overwritten with 0, and the
        // caller sees that change.
        Bundle bundle = data != null ? data : new Bundle();
        bundle.putInt("code", 0);
        sendEvent(type, VMOSEvent.STATE_FINISH, bundle);
    }

    public static void sendMessage(int type, int code, @Nullable String message, @Nullable Object... args) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        // With a null or empty message no message key is added; with arguments the text is
        // formatted first, e.g. "failed: %d" with 5 gives "failed: 5".
        if (!TextUtils.isEmpty(message)) {
            if (args != null && args.length > 0) {
                String formatted = String.format(message, args);
                bundle.putString("message", formatted);
            } else {
                bundle.putString("message", message);
            }
        }
        sendEvent(type, VMOSEvent.STATE_ERROR, bundle);
    }

    public static void sendResultSync(int type, @Nullable Bundle data) {
        Bundle bundle = data != null ? data : new Bundle();
        bundle.putInt("code", 0);
        dispatchEvent(true, type, VMOSEvent.STATE_FINISH, bundle);
    }

    /**
     * Failures, including a null engineProxy at run time, are only logged.
     */
    public static void dispatchToEngine(Bundle data, int type, int state) {
        try {
            Bundle bundle = data != null ? data : new Bundle();
            engineProxy.onEvent(type, state, bundle);
        } catch (Exception e) {
            Logger.error("vmos engine callback error: " + type + ", " + e.getMessage());
        }
    }

    public static boolean isEngineConnected() {
        try {
            return engineProxy != null && engineProxy.ping();
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void dispatchEvent(boolean syncMode, int type, int state, @Nullable Bundle data) {
        // A null proxy, a false ping or a ping that throws all count as disconnected; if the
        // stored token is null, asInterface yields null and the event is dropped without a log of
        // the drop.
        if (!isEngineConnected()) {
            engineProxy = null;
            Logger.info("reconnect provider");
            IBinder token = VmDataStore.getEngineCallback(AppContext2.getContext(), VmIdHolder.getVmId());
            engineProxy = VMOSEngineService.Stub.asInterface(token);
            Logger.info("reconnect provider result: " + engineProxy);
        }
        if (engineProxy != null) {
            Runnable r = () -> dispatchToEngine(data, type, state);
            // Sync mode blocks the caller until onEvent returns; async mode reads the bundle later
            // on the handler thread, so it should not be changed after sending.
            if (syncMode) {
                r.run();
            } else {
                eventHandler.post(r);
            }
        }
    }
}
