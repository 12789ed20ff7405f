package com.decoder.runtime;

/** Shared state of the string decoder that reads it (a plain holder). */
public class DecodeState {
    public static final Object lock = new Object();
    public static int index;
}
