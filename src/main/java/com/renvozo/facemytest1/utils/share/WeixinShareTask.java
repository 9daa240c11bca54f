/*
 * process() fetches share details from url and shares a webpage to Weixin with a 120x120
 * thumbnail. The title, thumbnail address and link come from the JSON keys title, thumbnail and
 * link. A missing or empty title or link falls back to a fixed default, and a missing or
 * undecodable thumbnail falls back to the bundled logo. The callback, if present, gets onSuccess
 * or onError on the UI thread, according to the boolean that shareWebpageToWeixin returns.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvozo.facemytest1.R;
import com.renvozo.util.net.HttpRequester;
import com.renvozo.util.widget.ProgressDialogTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求分享内容后，将网页分享到微信
 */
final class WeixinShareTask extends ProgressDialogTask {
    final String url;
    final ShareCallback callback;
    final Activity activity;

    WeixinShareTask(Context ctx, boolean showMsg, String s, String url, ShareCallback callback, Activity activity) {
        super(ctx, showMsg, s);
        this.url = url;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void process() {
        String jsonStr = HttpRequester.getInstance().request(url, null, null);
        // Checked after the request returns: the flag is cleared and only onCancel is reported, on
        // the UI thread, if there is a callback.
        if (ShareUtil.shareDialogCancelled) {
            ShareUtil.shareDialogCancelled = false;
            if (callback != null)
                activity.runOnUiThread(new CancelCallbackRunnable(this));
            return;
        }
        // A null response ends the task without sharing and without any callback.
        if (jsonStr != null) {
            JSONObject jsonObject = null;
            try {
                // Bad JSON is only logged. jsonObject then stays null, so every field takes its
                // default and the thumbnail becomes the logo.
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String weixinShareTitle = null;
            String weixinShareImage = null;
            String weixinShareUrl = null;
            if (jsonObject != null) {
                weixinShareTitle = jsonObject.optString("title", null);
                weixinShareImage = jsonObject.optString("thumbnail", null);
                weixinShareUrl = jsonObject.optString("link", null);
            }
            if (TextUtils.isEmpty(weixinShareTitle)) {
                weixinShareTitle = "有了这个，妈妈再也不担心我没有微信表情啦！";
            }
            if (TextUtils.isEmpty(weixinShareUrl)) {
                weixinShareUrl = "http://mobile.example/mobile/?weixin";
            }

            Bitmap weixinThumbBmp = null;
            if (!TextUtils.isEmpty(weixinShareImage)) {
                try {
                    // A malformed thumbnail URL or a read failure ends the task without sharing or
                    // calling back. A stream that decodes to null instead falls back to the logo.
                    weixinThumbBmp = BitmapFactory.decodeStream(new URL(weixinShareImage).openStream());
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            if (weixinThumbBmp == null) {
                weixinThumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unlock_weixin_logo);
            }
            // Scales whichever bitmap was chosen to 120x120 with filtering. For example, a 300x200
            // thumbnail is stretched to 120x120, and its aspect ratio is not kept.
            Bitmap thumb = Bitmap.createScaledBitmap(weixinThumbBmp, 120, 120, true);
            boolean shareSuccess = ShareUtil.shareWebpageToWeixin(activity, weixinShareUrl, thumb, weixinShareTitle);
            if (callback != null) {
                if (shareSuccess) {
                    activity.runOnUiThread(new SuccessCallbackRunnable(this));
                } else {
                    activity.runOnUiThread(new FailureCallbackRunnable(this));
                }
            }
        }
    }
}
