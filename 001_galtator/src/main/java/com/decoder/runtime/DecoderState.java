package com.decoder.runtime;

/** Shared state of the string decoder that reads it (a plain holder). */
public class DecoderState {
    public static final Object lock = new Object();
    public static int position;
    public static int iteration;
    public static char current;
    public static char previous;
}
