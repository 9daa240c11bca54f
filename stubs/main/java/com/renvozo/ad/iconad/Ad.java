package com.renvozo.ad.iconad;

import java.io.Serializable;

/**
 * Stand-in for the iconad ad network client (not rebuilt): the ad the app hands to AdClient.
 */
public class Ad implements Serializable {

    /** Where an ad is placed; GOUWU is the shopping space. */
    public enum AdSpace {
        HOME, GOUWU
    }

    /** Share texts an ad may carry. */
    public static class ShareText implements Serializable {
    }

    public int id;
    public String linkUrl;
    public String title;
    public String packageName;
    public int iconRes;
    public AdSpace adSpace = AdSpace.HOME;

    public Ad() {
    }

    public Ad(int id, String linkUrl, int iconRes) {
        this.id = id;
        this.linkUrl = linkUrl;
        this.iconRes = iconRes;
    }
}
