/*
 * Auth callback for ShareButtonClickListener. On a result, it saves the token, expiry and openId
 * read from activity.tencent into TencentAuthPrefs with a final true flag, then posts 4129 so
 * ShareHandler shows a toast. On cancel, it finishes the activity.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;

import org.json.JSONObject;

class LoginAuthListener extends TencentReAuthListener {
    final ShareButtonClickListener helper;

    LoginAuthListener(final ShareButtonClickListener helper, Context context) {
        super(context);
        this.helper = helper;
    }

    @Override
    protected void onResult(JSONObject values) {
        TencentAuthPrefs.saveSession(helper.activity.getApplicationContext(),
                helper.activity.tencent.getAccessToken(),
                helper.activity.tencent.getExpiresIn(),
                helper.activity.tencent.getOpenId(), true);
        helper.activity.uiHandler.sendEmptyMessage(4129);
    }

    @Override
    public void onCancel() {
        helper.activity.finish();
    }
}
