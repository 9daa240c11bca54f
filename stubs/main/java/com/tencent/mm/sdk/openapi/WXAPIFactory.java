package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in of the WeChat SDK (not the SDK): WeChat counts as installed when the package
 * com.tencent.mm is. Every request and answer sent to it is accepted and kept in SENT, where a test
 * or a try reads it; a request is then answered as WeChat does, by starting the app's
 * .wxapi.WXEntryActivity with the reply (errCode 0, sent) in its extras.
 */
public class WXAPIFactory {
    /** Extras of the intents WeChat starts the app with. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_TRANSACTION = "_wxapi_transaction";

    /** Every BaseReq and BaseResp sent to WeChat, oldest first. */
    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

    private static final int SUPPORTED_API = 0x22000001;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext());
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return getWXAppSupportAPI() >= 0x21020001;
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? SUPPORTED_API : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent reply = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_TRANSACTION, req.transaction)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(reply);
            // Kept after the reply is started, so whoever sees the request sees its reply too.
            SENT.add(req);
            return true;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            if (!isWXAppInstalled()) {
                return false;
            }
            SENT.add(resp);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            if (extras.containsKey(EXTRA_ERR_CODE)) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = extras.getInt(EXTRA_ERR_CODE);
                resp.transaction = extras.getString(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
            if (extras.containsKey(EXTRA_TRANSACTION)) {
                handler.onReq(new GetMessageFromWX.Req(extras));
                return true;
            }
            return false;
        }
    }
}
