package com.galtator.core;

import android.os.Bundle;

// The engine's link back to the server: events of one VM (type, module/state, extras) and a liveness check.
interface VMOSEngineService {
    void onEvent(int type, int module, in Bundle params);
    boolean ping();
}
