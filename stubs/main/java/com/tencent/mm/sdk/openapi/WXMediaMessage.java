package com.tencent.mm.sdk.openapi;

/**
 * Stand-in of the WeChat SDK's message (not the SDK): a media object with a title and a thumbnail.
 */
public class WXMediaMessage {
    /** The media objects: WXWebpageObject, WXImageObject, WXEmojiObject. */
    public interface IMediaObject {
    }

    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
