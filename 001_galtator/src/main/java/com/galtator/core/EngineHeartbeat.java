/*
 * Sends event 1005 through EngineEventDispatcher about once a second from a named background
 * thread until stopHeartbeat clears the volatile running flag.
 */
package com.galtator.core;

import com.galtator.logger.Logger;

public class EngineHeartbeat {
    public volatile boolean running = false;
    public Thread heartbeatThread = null;

    public void startHeartbeat(final String name) {
        running = true;
        // A thread that is still alive is reused, so restarting before the old loop exits just
        // keeps that loop running.
        if (heartbeatThread == null || !heartbeatThread.isAlive()) {
            heartbeatThread = new Thread() {
                @Override
                public void run() {
                    Thread.currentThread().setName(String.format("vmos-engine-heartbeat#%s", name));
                    while (running) {
                        try {
                            EngineEventDispatcher.sendResult(1005, null);
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Logger.info("vmos engine heartbeat error: " + e.getMessage());
                        }
                    }
                }
            };
            heartbeatThread.start();
        }
    }

    public void stopHeartbeat() {
        running = false;
    }
}
