package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in of the Weibo SDK's sign-in callback (not the SDK).
 */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onWeiboException(WeiboException e);

    void onCancel();
}
