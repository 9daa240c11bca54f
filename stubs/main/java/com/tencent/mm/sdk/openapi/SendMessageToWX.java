package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's "send a message" request and its reply (not the SDK).
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        /** A chat. */
        public static final int WXSceneSession = 0;
        /** Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
