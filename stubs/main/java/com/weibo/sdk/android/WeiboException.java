package com.weibo.sdk.android;

/**
 * Stand-in of the Weibo SDK's error (not the SDK).
 */
public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
