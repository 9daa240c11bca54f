/*
 * Runs off the UI thread. It calls locationTools.loadLocation and posts the result to workHandler,
 * with the first slot cast to int as msg.what and the whole array as msg.obj. On an exception it
 * logs and sends nothing.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Message;

import com.renvozo.util.log.LogUtil;

public class LocationFetchRunnable implements Runnable {
    final SinaOrQzoneShareActivity activity;

    public LocationFetchRunnable(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            double[] myLocation = activity.locationTools.loadLocation();

            Message msg = new Message();
            msg.what = (int) myLocation[0];
            msg.obj = myLocation;
            activity.workHandler.sendMessage(msg);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
