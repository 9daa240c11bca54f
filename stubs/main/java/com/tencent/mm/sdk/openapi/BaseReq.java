package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's request base (not the SDK).
 */
public abstract class BaseReq {
    public String transaction;
}
