package com.renvozo.util.log;

import android.util.Log;

/** The app's logger: writes to android.util.Log at or above the level set by setLevel. */
public class LogUtil {
    private static final String TAG = "FaceFactory";
    private static LogLevel level = LogLevel.VERBOSE;

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    private static void write(int priority, String tag, String msg) {
        if (priority >= level.priority) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    /** Logs a caught exception with its stack trace; never rethrows. */
    public static void logException(Throwable e) {
        if (e != null) {
            write(Log.ERROR, TAG, Log.getStackTraceString(e));
        }
    }

    public static void error(Exception e) {
        logException(e);
    }

    public static void printException(Exception e) {
        logException(e);
    }

    public static void printStackTrace(Exception e) {
        logException(e);
    }
}
