package com.weibo.sdk.android;

/**
 * Stand-in of the Weibo SDK's app registration (not the SDK): the app key, redirect URL and scope
 * of the last getInstance call.
 */
public class Weibo {
    private static Weibo instance;

    public String appKey;
    public String redirectUrl;
    public String scope;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        instance.scope = scope;
        return instance;
    }
}
