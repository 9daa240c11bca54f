package com.tencent.open;

/**
 * Stand-in of the QQ SDK's error for a graph reply whose HTTP status is not 200 (not the SDK).
 */
public class HttpStatusException extends Exception {
    public HttpStatusException(String message) {
        super(message);
    }
}
