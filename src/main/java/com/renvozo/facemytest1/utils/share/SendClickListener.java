/*
 * Starts a share when tapped. It records a statistics event picked by shareType and isGifImage.
 * When textLength is at most 140, it shows processDialog and starts a new UploadThread; otherwise
 * it posts 4116 to uiHandler with the overflow in arg1. isLoading blocks re-entry only for the
 * length of this call.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Message;
import android.view.View;

import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.util.log.LogUtil;

class SendClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    SendClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (!activity.isLoading) {
                activity.isLoading = true;

                // Types 1001 and 1002 each pick one of two codes by isGifImage; any other
                // shareType records a single code.
                if (activity.shareType == 1001) {
                    if(activity.isGifImage){
                        StatisticsReporter.recordEvent("60601"); //分享到新浪微博
                    } else {
                        StatisticsReporter.recordEvent("70601"); //分享到新浪微博
                    }
                } else if (activity.shareType == 1002) {
                    if(activity.isGifImage){
                        StatisticsReporter.recordEvent("60401"); //Q空间
                    } else {
                        StatisticsReporter.recordEvent("70401"); //Q空间
                    }
                } else {
                    StatisticsReporter.recordEvent("60901"); //腾讯微博
                }

                // textLength is the count kept up to date by ContentWatcher.
                if (activity.textLength <= 140) {
                    activity.processDialog.showProgress(false);
                    activity.processDialog.show();
                    // uploadThread is replaced on each send, and any earlier upload thread keeps
                    // running.
                    activity.uploadThread = null;
                    System.gc();
                    activity.uploadThread = new UploadThread(activity);
                    activity.uploadThread.start();
                } else {
                    Message msg = new Message();
                    msg.what = 4116;
                    // For a textLength of 152, arg1 is 12.
                    msg.arg1 = activity.textLength - 140;
                    activity.uiHandler.sendMessage(msg);
                }
                activity.isLoading = false;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
