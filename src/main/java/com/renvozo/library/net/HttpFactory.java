/*
 * Keeps one HttpUtil for the whole process; it is created with the class and returned by every
 * call.
 */
package com.renvozo.library.net;

/**
 * Hands out the shared HTTP helper.
 */
public class HttpFactory
{
    private static final HttpUtil httpGetUtil = new HttpUtil();

    public static HttpUtil getHttpGetUtil()
    {
        return httpGetUtil;
    }
}
