/*
 * Entry point for intents from the WeChat SDK. It passes each intent to IWXAPI.handleIntent with
 * itself as the handler, then finishes at once, since it has no screen of its own. A share reply
 * becomes a broadcast, while a request opens FacePhotoActivity with the incoming extras.
 */
package com.renvozo.facemytest1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.facemytest1.FacePhotoActivity;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its reply to a share. The reply's errCode (0: sent) goes out in
 * the MessageFilter broadcast that the share and unlock dialogs listen for; then it closes. When
 * WeChat asks for a sticker instead, the saved stickers open to answer it (the request's
 * transaction rides along in the extras).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String ACTION = "com.renvozo.facemytest1.wxapi.MessageFilter";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id from StringCrypt.getKeyA() is used both to create the API object and to
        // register it.
        api = WXAPIFactory.createWXAPI(this, StringCrypt.getKeyA(), false);
        api.registerApp(StringCrypt.getKeyA());
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, because onReq copies getIntent's extras into the
        // FacePhotoActivity intent.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        startActivity(new Intent(this, FacePhotoActivity.class).putExtras(getIntent()));
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(ACTION);
        // Receivers read the result under the key "errCode", so the key must match on both sides.
        intent.putExtra("errCode", resp.errCode);
        sendBroadcast(intent);
    }
}
