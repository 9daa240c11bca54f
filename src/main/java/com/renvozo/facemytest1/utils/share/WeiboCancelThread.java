/*
 * Cancels the Weibo share request through HttpRequester. It picks the test or normal endpoint by
 * the same AppConfig check that WeiboShareTask makes.
 */
package com.renvozo.facemytest1.utils.share;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.util.net.HttpRequester;

/**
 * 取消时，取消新浪微博分享的网络请求
 */
class WeiboCancelThread extends Thread {
    final WeiboCancelListener listener;

    WeiboCancelThread(WeiboCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        // The flag is set before the request is cancelled, so WeiboShareTask sees it when its
        // request returns.
        ShareUtil.shareDialogCancelled = true;
        String url = AppConfig.isTestConfigPresent(FaceFactoryApplication.getInstance().getResources())
                ? "https://expression.test.example/weibo/android_share_test"
                : "https://expression.example/weibo/android_share";
        HttpRequester.getInstance().cancel(url);
    }
}
