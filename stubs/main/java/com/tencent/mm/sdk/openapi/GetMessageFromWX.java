package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in of the WeChat SDK's "WeChat asks the app for a message" request and the app's answer
 * (not the SDK).
 */
public class GetMessageFromWX {
    public static class Req extends BaseReq {
        /** Reads the request WeChat put in the extras of the intent that started the app. */
        public Req(Bundle bundle) {
            transaction = bundle.getString(WXAPIFactory.EXTRA_TRANSACTION);
        }
    }

    public static class Resp extends BaseResp {
        public WXMediaMessage message;
    }
}
