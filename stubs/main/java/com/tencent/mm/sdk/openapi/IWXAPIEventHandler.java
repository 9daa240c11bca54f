package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's callback (not the SDK): what WeChat asks of the app, and its replies.
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
