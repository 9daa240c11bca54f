/*
 * Reads share texts from a share.config file inside the folder whose path is stored in preferences
 * under EXTRA_AD_ACTIVITY_ZIP_PATH. The constructor loads the file's shareText entry once. Each
 * getter then parses its own key out of that JSON text on first use, caches it and returns an
 * empty string instead of null. The ad id is read straight from preferences.
 */
package com.renvozo.facemytest1.faceselect;

import android.text.TextUtils;

import com.renvozo.util.file.FileUtil;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.JsonUtil;
import com.renvozo.util.prefs.PrefsUtils;

import java.io.File;

import org.json.JSONException;

public class ShareConfig {
    private static final String TAG = ShareConfig.class.getSimpleName();
    private int adId = -1;
    private String qzoneText;
    private String shareText;
    private String sinaFocusText;
    private String sinaText;
    private String sinaUserId;
    private String timeLineText;

    /**
     * 构造方法
     */
    public ShareConfig() {
        loadConfig();
    }

    public void loadConfig() {
        String sharedConfig = null;
        String path = PrefsUtils.getString("EXTRA_AD_ACTIVITY_ZIP_PATH", null);
        // No ad folder stored yet: there is no share config to read.
        if (path == null) {
            return;
        }
        // Both branches give the same file: dir/ and dir each become dir/activity/share.config.
        if (path.endsWith("/")) {
            path = path + "activity/share.config";
        } else {
            path = path + File.separator + "activity/share.config";
        }
        LogUtil.debug(TAG, "configFilePath:" + path);
        // Any read or parse failure is logged, and shareText is left unset.
        try {
            sharedConfig = FileUtil.readText(path);
            shareText = JsonUtil.getString(sharedConfig, "shareText");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "getException from config share file");
        }
    }

    public String getSinaText() {
        // An empty cached value counts as not loaded, so a missing key is looked up again on every
        // call; a JSONException is printed and an empty string is still returned. The getters
        // below follow the same pattern.
        if (TextUtils.isEmpty(sinaText)) {
            try {
                sinaText = JsonUtil.getString(shareText, "sina");
                return sinaText == null ? "" : sinaText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sinaText == null ? "" : sinaText;
    }

    public String getQzoneText() {
        if (TextUtils.isEmpty(qzoneText)) {
            try {
                qzoneText = JsonUtil.getString(shareText, "qzone");
                return qzoneText == null ? "" : qzoneText;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return qzoneText == null ? "" : qzoneText;
    }

    public String getTimeLineText() {
        if (TextUtils.isEmpty(timeLineText)) {
            try {
                timeLineText = JsonUtil.getString(shareText, "timeLineText");
                return timeLineText == null ? "" : timeLineText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timeLineText == null ? "" : timeLineText;
    }

    public int getAdId() {
        // -1 means not read yet; if the preference is also missing, the value stays -1 and is read
        // again on the next call.
        if (adId == -1) {
            adId = PrefsUtils.getInt("EXTRA_AD_ACTIVITY_AD_ID", -1);
        }
        return adId;
    }

    public String getSinaUserId() {
        if (TextUtils.isEmpty(sinaUserId)) {
            try {
                sinaUserId = JsonUtil.getString(shareText, "sinaUserId");
                return sinaUserId == null ? "" : sinaUserId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sinaUserId == null ? "" : sinaUserId;
    }

    public String getSinaFocusText() {
        if (TextUtils.isEmpty(sinaFocusText)) {
            try {
                sinaFocusText = JsonUtil.getString(shareText, "sinaFocusText");
                return sinaFocusText == null ? "" : sinaFocusText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sinaFocusText == null ? "" : sinaFocusText;
    }
}
