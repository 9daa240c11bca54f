/*
 * Receives the result of a Tencent album-list request. When the result code is 0, it hands the
 * JSON string to an AlbumListRunnable, which runs on the UI thread of the parent's activity.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;

class AlbumListCallback extends TencentRequestCallback {
    final ShareButtonClickListener parent;

    AlbumListCallback(ShareButtonClickListener parent, Activity activity2, String scope, boolean cacheResult, boolean reAuthOnExpired) {
        super(activity2, scope, cacheResult, reAuthOnExpired);
        this.parent = parent;
    }

    @Override
    protected void onResult(String jsonString, int result) {
        if (result == 0) {
            parent.activity.runOnUiThread(new AlbumListRunnable(this, jsonString));
        }
    }
}
