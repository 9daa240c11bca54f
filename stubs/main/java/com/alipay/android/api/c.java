package com.alipay.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in of the Alipay share SDK's client (not the SDK; the SDK's names are obfuscated): every
 * answer sent to Alipay is accepted and kept in SENT, where a test or a try reads it. Alipay's
 * request for a sticker starts the app's .apshare.ShareEntryActivity with its transaction in the
 * string extra "transaction".
 */
public class c {
    /** Every answer sent to Alipay, oldest first. */
    public static final List<b> SENT = Collections.synchronizedList(new ArrayList<b>());

    public static c a(Context context, long appId) {
        return new c();
    }

    /** The transaction of the request that Alipay started the app with, or null. */
    public String a(Intent request) {
        return request.getStringExtra("transaction");
    }

    public boolean a(b answer) {
        SENT.add(answer);
        return true;
    }
}
