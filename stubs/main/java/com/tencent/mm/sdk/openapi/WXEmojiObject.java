package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's animated emoji object (not the SDK).
 */
public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
}
