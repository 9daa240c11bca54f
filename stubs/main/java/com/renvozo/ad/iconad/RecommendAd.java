package com.renvozo.ad.iconad;

import android.text.TextUtils;

/**
 * Stand-in for the iconad ad network client (not rebuilt): the recommend channel, which only the ad
 * feed fills, so it stays empty here.
 */
public class RecommendAd {
    public static String title;
    public static String url;
    public static String packageName;

    public static boolean hasAd() {
        return !TextUtils.isEmpty(url);
    }

    public static void clearData() {
        title = null;
        url = null;
        packageName = null;
    }
}
