package com.galtator.server;

import android.os.Bundle;

// A process's receiver of VM events (vm id, event type, module/state, extras), registered with the server.
oneway interface EngineListener {
    void onEngineEvent(int vmId, int type, int module, in Bundle params);
}
