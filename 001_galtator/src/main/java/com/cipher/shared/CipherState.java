package com.cipher.shared;

/** Shared state of the string decoder that reads it (a plain holder). */
public class CipherState {
    public static final Object lock = new Object();
    public static int index;
    public static int key;
}
