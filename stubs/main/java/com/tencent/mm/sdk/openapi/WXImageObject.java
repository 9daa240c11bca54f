package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's image object (not the SDK).
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
