/*
 * Keeps a named background thread sleeping in one-second steps while the volatile running flag is
 * true; stop clears the flag, which ends the loop after its current sleep.
 */
package com.galtator.server;

public class PerformanceWatcher {

    public volatile boolean running = false;
    public Thread thread = null;

    public static boolean isRunning(PerformanceWatcher watcher) {
        return watcher.running;
    }

    public void stop() {
        running = false;
    }

    public interface TickListener {
        public void onTick();
    }

    public void start() {
        running = true;
        // After a quick stop then start, the old thread may still be alive; it is reused and keeps
        // looping because running is true again.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread() {
                public void run() {
                    Thread.currentThread().setName("vmos-performance-provider");
                    while (PerformanceWatcher.isRunning(PerformanceWatcher.this)) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
    }
}
