/*
 * After a successful Tencent login, saves the instance's access token, expiry and open id through
 * TencentAuthPrefs. It then shares the url and content through ShareUtil.shareToSinaOrQzone.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;

import com.renvozo.util.log.LogUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * 授权成功，接着分享QQ空间
 */
final class TencentAuthListener extends TencentReAuthListener {
    final Tencent tencent;
    final String url;
    final String content;

    TencentAuthListener(Context context, Tencent tencent, String url, String content) {
        super(context);
        this.tencent = tencent;
        this.url = url;
        this.content = content;
    }

    @Override
    protected void onResult(JSONObject response) {
        LogUtil.debug("Share_Util", "doComplete" + context);
        // context is inherited from TencentReAuthListener and set by its constructor.
        TencentAuthPrefs.saveSession(context, tencent.getAccessToken(), tencent.getExpiresIn(), tencent.getOpenId(), true);
        ShareUtil.shareToSinaOrQzone(context, url, content);
    }
}
