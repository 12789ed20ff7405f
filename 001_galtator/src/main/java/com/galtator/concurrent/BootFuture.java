package com.galtator.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A one-shot result that one thread completes and others wait for. */
public class BootFuture<T> {
    /** How long isSuccess waits for the outcome. */
    public static final long DEFAULT_TIMEOUT = 60_000L;

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;
    private volatile Exception error;

    public void complete(T value) {
        this.value = value;
        latch.countDown();
    }

    /** The value once completed within timeoutMillis, otherwise defaultValue. */
    public T await(long timeoutMillis, T defaultValue) {
        try {
            if (latch.await(timeoutMillis, TimeUnit.MILLISECONDS) && error == null) {
                return value;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return defaultValue;
    }

    public boolean isSuccess() {
        Object result = await(DEFAULT_TIMEOUT, null);
        return result != null && !Boolean.FALSE.equals(result);
    }

    public Exception getError() {
        return error;
    }

    /** The recorded error, or a new one with the given message. */
    public Exception failure(String message) {
        return error != null ? error : new Exception(message);
    }
}
