package com.renvozo.util.net;

/** The name the share code uses for HttpHelper. */
public class HttpRequester extends HttpHelper {
}
