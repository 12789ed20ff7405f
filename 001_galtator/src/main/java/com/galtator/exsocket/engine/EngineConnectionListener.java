package com.galtator.exsocket.engine;

/** Told when the engine service's binder connects and disconnects. */
public interface EngineConnectionListener {
    void onEngineConnected();

    void onEngineDisconnected();
}
