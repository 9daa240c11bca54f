package com.alipay.android.api;

/**
 * Stand-in of the Alipay share SDK's answer to a request (not the SDK; the SDK's names are
 * obfuscated): b the result code, a the transaction it answers, e the image bytes.
 */
public class b {
    public int b;
    public String a;
    public byte[] e;
}
