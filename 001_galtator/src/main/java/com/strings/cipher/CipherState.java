package com.strings.cipher;

/** Shared state of the string decoder that reads it (a plain holder). */
public class CipherState {
    public static final Object lock = new Object();
    public static int index;
    public static int length;
}
