/*
 * Does the whole upload off the UI thread and reports to uiHandler. It checks the network state
 * and compresses sharePicPath. It then builds the text and adds coordinates when isLocated is set.
 * It calls the ShareHelper upload for shareType 1001, 1002 or any other, passing a progress
 * listener that holds this thread. The result becomes 4105 on "success" or 4113 carrying the
 * result string; a silent run posts nothing.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Message;

import com.renvozo.core.ImageCompressor;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetErrorHandler;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;

class UploadThread extends Thread {

    final SinaOrQzoneShareActivity activity;

    /**
     * Read after the upload returns and in the catch; when set, no outcome message is posted and
     * processDialog progress is reset to 0.
     */
    private boolean silent = false;

    UploadThread(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void run() {

        try {
            int networkState = NetErrorHandler.getNetworkState(activity.getApplicationContext());
            // Only states 1 and -5 go on; any other value is posted as 4114 with the state in
            // arg1, before any compression.
            if(networkState == 1 || networkState == -5){
                String compressPath = FileUtils.getFileName(activity.sharePicPath);
                // sharePicPath is replaced by whatever compress returns, possibly null, so the
                // check below and any later send use that path.
                activity.sharePicPath = ImageCompressor.compress(activity.sharePicPath, compressPath);

                File sharePicFile = activity.sharePicPath == null ? null : new File(activity.sharePicPath);
                // A missing or empty output file posts 4115 and uploads nothing.
                if (activity.sharePicPath == null || !sharePicFile.exists()
                        || sharePicFile.length() <= 0) {
                    Message msg = new Message();
                    msg.what = 4115;
                    activity.uiHandler.sendMessage(msg);
                    return;
                }
            } else {
                Message msg = new Message();
                msg.what = 4114;
                msg.arg1 = networkState;
                activity.uiHandler.sendMessage(msg);
                return;
            }
            // Whitespace-only input is sent as share_empty_text.
            String textContent = activity.textEdit.getText().toString().trim();
            if (textContent == null || textContent.equalsIgnoreCase("")) {
                textContent = activity.getString(R.string.share_empty_text);
            }
            String latitude = null;
            String longtitude = null;
            // Location is used only when isLocated is set, and listening is stopped here.
            if (activity.isLocated) {
                double[] locationString = activity.locationTools.getLocation();
                activity.locationTools.stopListening();
                // A 0 in the first slot keeps the previous lastLocation. It is static, so it
                // outlives this activity instance.
                if (locationString[0] != 0) {
                    SinaOrQzoneShareActivity.lastLocation = locationString;
                }

                LogUtil.info("location", "SharePicToSinaActivity->send->loactionData="
                        + SinaOrQzoneShareActivity.lastLocation[0]
                        + "," + SinaOrQzoneShareActivity.lastLocation[1] + ","
                        + SinaOrQzoneShareActivity.lastLocation[2]);

                // Coordinates are sent only when slot 0 is 1, for example {1, 10.5, 20.25} sends
                // "10.5" and "20.25"; any other slot 0 leaves both null.
                if(SinaOrQzoneShareActivity.lastLocation[0] == 1){
                    latitude = Double.toString(SinaOrQzoneShareActivity.lastLocation[1]);
                    longtitude = Double.toString(SinaOrQzoneShareActivity.lastLocation[2]);
                }
            }

            String uploadResult;
            // 1001 and 1002 pick their own upload calls; every other shareType goes to
            // shareQqTweetWithPic with the Tencent token and openId.
            if (activity.shareType == 1001) {
                Oauth2AccessToken accessToken = WeiboAuthPrefs
                        .getToken(activity.getApplicationContext());
                uploadResult = ShareHelper.shareWeiboWithPic(activity.getApplicationContext(),
                        accessToken.getToken(), textContent, activity.sharePicPath, false,
                        latitude, longtitude, new WeiboUploadProgressListener(this));

            } else if (activity.shareType == 1002) {
                String Atoken = TencentAuthPrefs.getToken(activity.getApplicationContext());
                String openId = TencentAuthPrefs.getOpenId(activity.getApplicationContext());
                String currentAlbumId = null;
                // The album id is looked up by the spinner's selected label only when albumMap has
                // entries; otherwise null is passed.
                if (activity.albumMap != null && activity.albumMap.size() > 0) {
                    currentAlbumId = ShareUtil.findKeyByValue(activity.albumMap,
                            activity.albumSpinner.getSelectedItem().toString());
                }
                uploadResult = ShareHelper.shareQqPhoto(activity.getApplicationContext(), Atoken,
                        openId, textContent, currentAlbumId, activity.sharePicPath, latitude,
                        longtitude, new QzoneUploadProgressListener(this));
            } else {
                String Atoken = TencentAuthPrefs.getToken(activity.getApplicationContext());
                String openId = TencentAuthPrefs.getOpenId(activity.getApplicationContext());
                uploadResult = ShareHelper.shareQqTweetWithPic(activity.getApplicationContext(),
                        Atoken, openId, textContent, activity.sharePicPath, latitude, longtitude,
                        new QqTweetUploadProgressListener(this));
            }
            LogUtil.info("SinaOrQzoneShareActivity", "uploadResult:" + uploadResult);
            // silent is checked only after the upload call, so a silent run still uploads.
            if (silent) {
                activity.processDialog.setProgress(0);
                return;
            }
            // Only the exact "success" counts; any other result, including null, goes to 4113 as
            // msg.obj for ShareHandler to sort.
            if ("success".equals(uploadResult)) {
                Message msg = new Message();
                msg.what = 4105;
                activity.uiHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 4113;
                msg.obj = uploadResult;
                activity.uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // A failed upload is shown as a failure with no text, unless silent.
            if (!silent) {
                Message msg = new Message();
                msg.what = 4113;
                activity.uiHandler.sendMessage(msg);
            }
        } finally {
            Thread.currentThread().interrupt();
        }
    }
}
