package com.galtator.utils;

/** A running total that lambdas and filters can add to. */
public class LongCounter {
    private long value;

    public LongCounter(long value) {
        this.value = value;
    }

    public void add(long delta) {
        value += delta;
    }

    public long get() {
        return value;
    }
}
