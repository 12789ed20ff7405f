package com.galtator.exsocket;

/**
 * The exsocket debug-log switches: enabled is read by the plugin socket and the in-ROM code, debug by the
 * engine service, which turns it on at run time.
 */
public class DebugConfig {
    public static boolean enabled;
    public static boolean debug;
}
