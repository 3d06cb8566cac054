/*
 * Maps the numeric log levels to their names; of() returns "info" for INFO and also for any number
 * not listed, such as 0 or a negative value.
 */
package com.pririto.custom.define;

/**
 * Kinds of log report sent to the log server; the name is the last path part of the report URL.
 */
public class LogTypes {
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    public static String of(int type) {
        switch (type) {
            case WARN:
                return "warn";
            case ERROR:
                return "error";
            default:
                return "info";
        }
    }
}
