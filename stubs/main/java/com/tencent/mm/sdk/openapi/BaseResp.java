package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's reply base (not the SDK). errCode 0 means done, -2 cancelled by
 * the user.
 */
public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
