package com.galtator.core;

import android.os.Bundle;

// Declaration for imports: the Java side is the hand-written VMOSEngineEventCallback.java.
interface VMOSEngineEventCallback {
    Bundle onEngineEvent(in Bundle bundle);
}
