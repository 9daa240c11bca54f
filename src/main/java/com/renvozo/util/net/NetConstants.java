/*
 * Holds the shared text that callers show when a request got no response.
 */
package com.renvozo.util.net;

public class NetConstants {
    /** Result text when a request got no response; shown to the user as the failure. */
    public static final String RESULT_NO_RESPONSE = "服务器无响应，请稍后再试";
}
