/*
 * Takes the share activity twice: once typed for loadAlbums, and once as the plain Activity that
 * TencentRequestCallback is built with, together with the scope and flags.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;

/**
 * 请求结果返回后加载QQ空间相册
 */
class AlbumLoadListener extends TencentRequestCallback {
    final SinaOrQzoneShareActivity activity;

    AlbumLoadListener(SinaOrQzoneShareActivity activity, Activity activity2, String scope, boolean cacheResult, boolean reAuthOnExpired) {
        super(activity2, scope, cacheResult, reAuthOnExpired);
        this.activity = activity;
    }

    @Override
    protected void onResult(String jsonString, int result) {
        // Only result 0 loads albums, on the UI thread; other results leave the album list as it
        // was.
        if (result == 0) {
            activity.runOnUiThread(new AlbumLoadRunnable(this, jsonString));
        }
    }
}
