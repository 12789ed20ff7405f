package com.galtator.exception;

/** The engine did not start or did not finish booting. */
public class EngineStartException extends Exception {
    public EngineStartException(String message) {
        super(message);
    }
}
