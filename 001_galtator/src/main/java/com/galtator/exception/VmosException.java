package com.galtator.exception;

/** An SDK failure with the numeric code that is reported with event state 2003. */
public class VmosException extends Exception {
    public static final int UNKNOWN = -1;

    public final int code;

    public VmosException(int code) {
        this(code, "error " + code);
    }

    public VmosException(String message) {
        this(UNKNOWN, message);
    }

    public VmosException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
