package com.galtator.exsocket.utils.sync;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One value handed from one thread to another: get blocks until set, or gives the default at timeout. */
public class ResultWaiter<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public void set(T value) {
        this.value = value;
        latch.countDown();
    }

    public T get(long timeoutMs, T defaultValue) {
        try {
            if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return value;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return defaultValue;
    }
}
