/*
 * Sends the host clipboard's text into one VM's clipboard. setEnabled adds or removes this object
 * as a primary-clip listener on the main thread. Each clip change calls sync, which takes the
 * first item's text and passes it to setText. setText sends it to the engine as a SET_CLIPBOARD
 * control for vmId. Engine errors are logged, not thrown.
 */
package com.galtator.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.galtator.exsocket.sample.engine.EngineClient;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;

/** Clipboard penetration: while enabled, the host's clipboard text goes to the VM's clipboard. */
public class ClipboardBridge implements ClipboardManager.OnPrimaryClipChangedListener {
    public final int vmId;
    public boolean enabled;

    public ClipboardBridge(int vmId) {
        this.vmId = vmId;
    }

    public void setEnabled(boolean enabled) {
        // A call with the current value does nothing, so the listener is added once per enable and
        // removed once per disable.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        // The listener change runs later on the main handler, but enabled is already updated, so
        // sync follows the new value at once.
        AppContext2.getMainHandler().post(() -> {
            ClipboardManager clipboard = clipboard();
            if (enabled) {
                clipboard.addPrimaryClipChangedListener(this);
            } else {
                clipboard.removePrimaryClipChangedListener(this);
            }
        });
    }

    /** Hands the host's current clipboard text to the VM, when enabled. */
    public void sync() {
        if (!enabled) return;
        ClipData clip = clipboard().getPrimaryClip();
        // Only the first item is read; an empty clip or an item with no text (getText null) sends
        // nothing.
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            setText(clip.getItemAt(0).getText().toString());
        }
    }

    /** Sets the VM's clipboard. */
    public void setText(String text) {
        try {
            VmController.getEngine().sendControl(vmId, EngineClient.SET_CLIPBOARD, text);
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        sync();
    }

    public static ClipboardManager clipboard() {
        return (ClipboardManager) AppContext2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
