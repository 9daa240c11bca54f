/*
 * Callback for a Tencent request. When the result code is 0, it passes the JSON to a
 * TitleUpdateRunnable on the activity's UI thread, which writes the nickname into the title.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;

/**
 * 获取昵称
 */
class TitleUpdateListener extends TencentRequestCallback {
    final SinaOrQzoneShareActivity activity;

    TitleUpdateListener(SinaOrQzoneShareActivity activity, Activity activity2, String scope, boolean cacheResult, boolean reAuthOnExpired) {
        super(activity2, scope, cacheResult, reAuthOnExpired);
        this.activity = activity;
    }

    @Override
    protected void onResult(String jsonString, int result) {
        if (result == 0) {
            activity.runOnUiThread(new TitleUpdateRunnable(this, jsonString));
        }
    }
}
