package com.galtator.sdk.listeners;

import android.os.Bundle;

/** A VM event: its type (1000, 1001, 1100 ...), state (2000 to 2003) and extras. */
public interface VmEventListener {
    void onEvent(int vmId, int type, int state, Bundle extras);
}
