/*
 * Runs one synchronous StatisticsReporter.sendEvents call and then clears the shared sending flag,
 * so the next sendEventsAsync can start a new upload.
 */
package com.renvozo.facemytest1.utils;

import com.renvozo.util.log.LogUtil;

final class StatisticsUploadTask implements Runnable
{
    @Override
    public void run()
    {
        StatisticsReporter.sendEvents();
        LogUtil.debug(StatisticsReporter.TAG, "reset sendAntomic false~~~");
        StatisticsReporter.sending.set(false);
    }
}
