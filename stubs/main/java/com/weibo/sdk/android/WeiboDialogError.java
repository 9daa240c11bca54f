package com.weibo.sdk.android;

/**
 * Stand-in of the Weibo SDK's sign-in page error (not the SDK).
 */
public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
