package com.renvozo.ad.iconad;

/**
 * Stand-in for the iconad ad network client (not rebuilt): keeps the last ad feed response text.
 */
public class AdLoader {
    static String adResponseText;

    public static void setAdResponseText(String text) {
        adResponseText = text;
    }
}
