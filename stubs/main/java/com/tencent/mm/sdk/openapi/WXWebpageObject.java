package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's link object (not the SDK).
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
