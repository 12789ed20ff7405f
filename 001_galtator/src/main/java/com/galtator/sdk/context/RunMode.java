/*
 * Names the process roles an SDK component can run under.
 */
package com.galtator.sdk.context;

public enum RunMode {
    MAIN,
    SERVER,
    CONTAINER,
    UNDEFINED
}
