package com.galtator.exsocket.engine;

/** A request the ROM made of the host: its key (extra) and sub id. */
public class EngineRequest {
    public final String extra;
    public final int subId;

    public EngineRequest(String extra, int subId) {
        this.extra = extra;
        this.subId = subId;
    }
}
