package com.renvozo.util.log;

/** How much LogUtil writes: messages below the set level are dropped. */
public enum LogLevel {
    VERBOSE(android.util.Log.VERBOSE),
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARNING(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
