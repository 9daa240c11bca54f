package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in of the WeChat SDK's API handle (not the SDK): see WXAPIFactory.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** The API level of the installed WeChat, or 0 when WeChat is not installed. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean sendResp(BaseResp resp);

    /** Hands a reply that WeChat sent to the app's WXEntryActivity on to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
