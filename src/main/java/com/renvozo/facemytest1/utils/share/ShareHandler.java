/*
 * Turns messages from the share threads and listeners into screen changes, on the looper of the
 * thread that created it. 4128 shows faceGrid. 4105 and 4113 record stats and switch processDialog
 * to success or failure. 4114 and 4115 dismiss it with a network error or a toast, and 4129 shows
 * a toast. Other codes pass straight to super, and any exception is logged rather than thrown.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetErrorHandler;

class ShareHandler extends Handler {
    final SinaOrQzoneShareActivity activity;

    ShareHandler(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 4128:
                    // Setting isFaceGridShown here, when the grid actually appears, keeps the flag
                    // matching what is visible.
                    activity.faceGrid.setVisibility(View.VISIBLE);
                    activity.isFaceGridShown = true;
                    break;
                case 4105:
                    // Success events follow SendClickListener's shareType and isGifImage split,
                    // except that any other shareType records an event only for a GIF.
                    if (activity.shareType == 1001) {
                        if(activity.isGifImage){
                            StatisticsReporter.recordEvent("60602"); //分享到新浪微博
                        } else {
                            StatisticsReporter.recordEvent("70602"); //分享到新浪微博
                        }
                    } else if (activity.shareType == 1002) {
                        if(activity.isGifImage){
                            StatisticsReporter.recordEvent("60402"); //Q空间
                        } else {
                            StatisticsReporter.recordEvent("70402"); //Q空间
                        }
                    } else {
                        if(activity.isGifImage){
                            StatisticsReporter.recordEvent("60902"); //腾讯微博
                        }
                    }
                    activity.processDialog.showSuccess();
                    System.gc();
                    break;
                case 4113:
                    // msg.obj is UploadThread's result string, or null when the upload threw. Two
                    // exact strings also set needsReLogin or isAlbumMissing; any other non-empty
                    // string is shown as is; null or empty passes null to showFailure.
                    Object msgObj = msg.obj;
                    String showInfo = null;
                    if ("\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55".equals(msgObj)) {
                        activity.needsReLogin = true;
                        showInfo = "\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55";
                    } else if ("\u8be5\u76f8\u518c\u4e0d\u5b58\u5728,\u5206\u4eab\u5931\u8d25".equals(msgObj)) {
                        activity.isAlbumMissing = true;
                        showInfo = "\u8be5\u76f8\u518c\u4e0d\u5b58\u5728,\u5206\u4eab\u5931\u8d25";
                    } else if (!TextUtils.isEmpty((String) msgObj)) {
                        showInfo = (String) msgObj;
                    }
                    activity.processDialog.showFailure(showInfo);
                    System.gc();
                    break;
                case 4114:
                    // UploadThread posts 4114 when the network state is neither 1 nor -5.
                    activity.processDialog.dismiss();
                    NetErrorHandler.showNetError(activity, -2);
                    break;
                case 4115:
                    activity.processDialog.dismiss();
                    Toast.makeText(activity.getApplicationContext(), R.string.share_loadPicFailed,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4129:
                    Toast.makeText(activity.getApplicationContext(), "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
