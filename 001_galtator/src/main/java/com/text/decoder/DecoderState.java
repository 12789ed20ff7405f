package com.text.decoder;

/** Shared state of the string decoder that reads it (a plain holder). */
public class DecoderState {
    public static final Object lock = new Object();
    public static int index;
    public static char lastChar;
}
