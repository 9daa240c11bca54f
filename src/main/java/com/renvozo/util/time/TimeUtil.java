/*
 * Turns epoch milliseconds into a stamp of digits and underscores that sorts in time order, using
 * the device time zone.
 */
package com.renvozo.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time stamps for file names: digits and underscores only. */
public class TimeUtil {

    public static String format(long millis) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(millis));
    }
}
