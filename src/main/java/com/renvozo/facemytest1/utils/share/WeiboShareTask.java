/*
 * process() posts the stored Weibo access token with id 1 to a test or normal server endpoint,
 * chosen by AppConfig. It reports the outcome to the ShareCallback on the UI thread: status ok
 * gives onSuccess, other JSON gives onError with the code and the error, and unparsable JSON gives
 * onError with the exception message. WeiboCancelThread sets the shared
 * ShareUtil.shareDialogCancelled flag while the request runs.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.HttpRequester;
import com.renvozo.util.widget.ProgressDialogTask;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过服务器分享到新浪微博
 */
final class WeiboShareTask extends ProgressDialogTask {
    final Activity activity;
    final ShareCallback callback;

    WeiboShareTask(Context context, boolean cancelable, String message, Activity activity, ShareCallback callback) {
        super(context, cancelable, message);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void process() {
        String url = AppConfig.isTestConfigPresent(FaceFactoryApplication.getInstance().getResources())
                ? "https://expression.test.example/weibo/android_share_test"
                : "https://expression.example/weibo/android_share";
        // The token is read from WeiboAuthPrefs, so Weibo authorization has to have finished
        // before this task runs.
        Oauth2AccessToken oAuth2AccessToken = WeiboAuthPrefs.getToken(activity);
        Map parameters = new HashMap();
        parameters.put("access_token", oAuth2AccessToken.getToken());
        parameters.put("id", 1);

        String result = HttpRequester.getInstance().request(url, parameters, null);
        // A cancel during the request is reported only as onCancel, if there is a callback, and the
        // flag is reset for the next share.
        if (ShareUtil.shareDialogCancelled) {
            ShareUtil.shareDialogCancelled = false;
            if (callback != null)
                activity.runOnUiThread(new WeiboCancelRunnable(this));
            return;
        }
        LogUtil.debug("Share_Util", "doUnlockWeibo: jsonStr" + result);
        Integer errorCode;
        String error;
        // With no callback, or an empty response, nothing is reported, although the request has
        // already been made.
        if (callback != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                LogUtil.debug("Share_Util", "jsonObject:" + jsonObject + " ");
                if (jsonObject != null && jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                    LogUtil.debug("Share_Util", "suceess:");
                    activity.runOnUiThread(new WeiboSuccessRunnable(this));
                } else if (jsonObject != null) {
                    // On a non-ok status, error_code must be a JSON integer and error a string. A
                    // missing key makes get throw JSONException, which leads to the exception
                    // path.
                    errorCode = (Integer) jsonObject.get("error_code");
                    error = (String) jsonObject.get("error");
                    LogUtil.debug("Share_Util", "fail:");
                    activity.runOnUiThread(new WeiboErrorRunnable(this, errorCode, error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.runOnUiThread(new WeiboExceptionRunnable(this, e));
            }
        }
    }
}
