/*
 * Every public method passes its input to write with an android.util.Log priority. The many names
 * are aliases that differ only in that priority, and only debug checks the flag first. Settings
 * live in one volatile LoggerBuilder that configure swaps in, so its debug flag and handler take
 * effect together.
 */
package com.galtator.logger;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Process-wide log. Messages go to logcat under one tag and to the handler given to
 * LoggerBuilder.build; debug output is written only when the builder enabled it.
 */
public class Logger {

    public static final String TAG = "vmos";

    /** Receives every message that is written, with its android.util.Log priority. */
    public interface LogHandler {
        void log(int priority, String message, Throwable error);
    }

    public static class LoggerBuilder {
        public final boolean debug;
        /**
         * Stays null when build is never called; messages then go to logcat only.
         */
        public LogHandler handler;

        public LoggerBuilder(boolean debug) {
            this.debug = debug;
        }

        public LoggerBuilder build(LogHandler handler) {
            this.handler = handler;
            return this;
        }
    }

    /**
     * Until configure runs, debug is off and there is no handler. The field is volatile so that a
     * builder set on one thread is seen by logging on other threads.
     */
    private static volatile LoggerBuilder config = new LoggerBuilder(false);

    public static void configure(LoggerBuilder builder) {
        // A null builder is ignored and the current one is kept.
        if (builder != null) {
            config = builder;
        }
    }

    public static boolean isEnabled() {
        return config.debug;
    }

    public static boolean isDebugEnabled() {
        return config.debug;
    }

    public static void debug(String format, Object... args) {
        if (config.debug) {
            write(Log.DEBUG, format, args);
        }
    }

    public static void log(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public static void infof(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public static void logFormatted(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, format, args);
    }

    /**
     * There are no arguments, so write skips String.format and a percent sign in the message stays
     * literal.
     */
    public static void logWarning(String message) {
        write(Log.WARN, message);
    }

    public static void warn(Throwable error) {
        // With a null format, write uses the Throwable's string form as the message.
        write(Log.WARN, null, error);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, format, args);
    }

    public static void error(Throwable error) {
        write(Log.ERROR, null, error);
    }

    public static void logError(String message) {
        write(Log.ERROR, message);
    }

    public static void logError(Throwable error) {
        write(Log.ERROR, null, error);
    }

    public static void logException(Throwable error) {
        write(Log.ERROR, null, error);
    }

    public static void logThrowable(Throwable error) {
        write(Log.ERROR, null, error);
    }

    public static void exception(Throwable error) {
        write(Log.ERROR, null, error);
    }

    /** A Throwable as the last argument is logged with its stack trace. */
    private static void write(int priority, String format, Object... args) {
        Throwable error = null;
        // Only the last argument is checked; a Throwable placed earlier in args is formatted as an
        // ordinary value.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            error = (Throwable) args[args.length - 1];
        }
        String message = format;
        // Formatting is skipped when the Throwable is the only argument, so error("failed", e)
        // logs "failed" plus the trace. For ("x=%d", 5, e), String.format ignores the extra
        // argument and gives "x=5".
        if (format != null && args != null && args.length > 0 && !(args.length == 1 && error != null)) {
            try {
                message = String.format(format, args);
            } catch (IllegalFormatException e) {
                // A format that does not match its arguments is logged as is instead of throwing.
                message = format;
            }
        }
        if (message == null) {
            message = error == null ? "null" : String.valueOf(error);
        }
        Log.println(priority, TAG, error == null ? message : message + "\n" + Log.getStackTraceString(error));
        // The handler is read once, so the null check and the call use the same one. It gets the
        // message without the appended stack trace.
        LogHandler handler = config.handler;
        if (handler != null) {
            handler.log(priority, message, error);
        }
    }
}
