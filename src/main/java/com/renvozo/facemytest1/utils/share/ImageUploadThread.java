/*
 * Uploads the image at path on its own thread as a multipart file, tagged with a campaign id when
 * one is given, and feeds progress to ShareUtil.shareDialog through UploadProgressListener. If the
 * server answers with error code 0 and a url, it records the upload, builds a 120x120 thumbnail
 * and shares the url as a Weixin webpage, with shareText or a fixed default text. It shares the
 * static ShareUtil.shareDialogCancelled flag with UploadCancelThread, so a cancel during the
 * upload makes it return without touching the dialog.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.facemytest1.utils.materials.UploadFileDao;
import com.renvozo.util.net.FileUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享图片上传线程
 */
final class ImageUploadThread extends Thread {
    final String path;
    final int campaignId;
    final String shareText;
    final Activity activity;

    ImageUploadThread(String path, int campaignId, String shareText, Activity activity) {
        this.path = path;
        this.campaignId = campaignId;
        this.shareText = shareText;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Map map = null;
            try {
                Map localMap = new HashMap();
                localMap.put("uploadfile", new File(path));

                // A campaignId of -1 means none: the parameter map stays null and only the file is
                // sent.
                if (campaignId != -1) {
                    map = new HashMap();
                    map.put("campaign_id", Integer.valueOf(campaignId));
                }
                String result = FileUploader.getInstance().upload("http://expression.example/upload.php", map, localMap, new UploadProgressListener(this));
                // UploadCancelThread sets this flag. It is cleared here, so the next upload starts
                // unflagged.
                if (ShareUtil.shareDialogCancelled) {
                    ShareUtil.shareDialogCancelled = false;
                    return;
                }

                // A null result leaves the dialog as it is and shares nothing.
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);

                    int errorCode = jsonObject.optInt("error_code", -1);
                    String url = jsonObject.optString("url", null);
                    // A missing error_code reads as -1 and a missing url as null, so either
                    // absence is treated as a failure and shown through showFailure.
                    if (errorCode == 0 && url != null) {
                        ShareUtil.shareDialog.setSuccessState();
                        ShareUtil.shareDialog.dismiss();
                        Bitmap thumb = ShareUtil.extractThumbNailDefault(path, 120, 120, false, true);
                        UploadFileDao.saveUpload(path, url);
                        if (!TextUtils.isEmpty(shareText)) {
                            ShareUtil.shareWebpageToWeixin(activity, url, thumb, shareText);
                        } else {
                            ShareUtil.shareWebpageToWeixin(activity, url,
                                    thumb, "这是我用表情工厂做的个性表情，好玩不？");
                        }
                    } else {
                        if (ShareUtil.shareDialog != null) {
                            ShareUtil.shareDialog.showFailure(null);
                        }
                    }
                }
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                return;
            }
        } finally {
            Thread.currentThread().interrupt();
        }
    }
}
