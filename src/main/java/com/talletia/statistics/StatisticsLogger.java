/*
 * Writes statistics-module messages to Android's Log under one tag. It formats them with
 * String.format when arguments are given, then prints any attached throwable's message and stack
 * trace at the same level.
 */
package com.talletia.statistics;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * 所有的统计模块打印调试日志的辅助类
 */
public final class StatisticsLogger {
    public StatisticsLogger() {
    }

    /**
     * Android levels run VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6, so verbose and debug calls
     * print nothing; a null message drops the whole entry, throwable included.
     */
    private static void log(int level, Throwable throwable, String message, Object... args) {
        int originalLevel = level;

        // 只输出高于DEBUG级别的日志
        if (level > Log.DEBUG && message != null) {
            if (args.length > 0) {
                try {
                    message = String.format(message, args);
                } catch (IllegalFormatException e) {
                    // A bad format string does not throw: the raw message is logged at ERROR with
                    // the requested level, so a failing warn shows "[level=5]".
                    level = Log.ERROR;
                    message = "Error formatting log message [level=" + originalLevel + "]: " + message;
                }
            }

            Log.println(level, "App_Statistics", message);

            if (throwable != null) {
                if (throwable.getMessage() != null) {
                    Log.println(level, "App_Statistics", throwable.getMessage());
                }

                Log.println(level, "App_Statistics", Log.getStackTraceString(throwable));
            }
        }
    }


    public static void error(String message, Throwable throwable, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public static void verbose(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void debug(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void warn(String message, Throwable throwable, Object... args) {
        log(Log.WARN, throwable, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }
}
