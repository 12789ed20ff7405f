package com.galtator.utils;

import java.util.UUID;

/** Random identifiers. */
public class RandomUtils {
    /** 32 random hex digits. */
    public static String nextId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
