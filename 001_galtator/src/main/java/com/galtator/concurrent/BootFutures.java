package com.galtator.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Futures by name, for results that arrive later from the VM. */
public class BootFutures {
    private static final Map<String, BootFuture<Object>> futures = new ConcurrentHashMap<>();

    public static boolean hasPending(String name) {
        return futures.containsKey(name);
    }

    /** A future that is no longer pending once a wait for it has ended, answered or not. */
    public static BootFuture<Object> createFuture(String name) {
        BootFuture<Object> future = new BootFuture<Object>() {
            @Override
            public Object await(long timeoutMillis, Object defaultValue) {
                try {
                    return super.await(timeoutMillis, defaultValue);
                } finally {
                    futures.remove(name, this);
                }
            }
        };
        futures.put(name, future);
        return future;
    }

    /** Completes and forgets the named future; false when none is waiting. */
    public static boolean complete(String name, Object value) {
        BootFuture<Object> future = futures.remove(name);
        if (future == null) {
            return false;
        }
        future.complete(value);
        return true;
    }
}
