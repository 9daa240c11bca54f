package com.tencent.open;

/**
 * Stand-in of the QQ SDK's error for a graph request made with no network (not the SDK).
 */
public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String message) {
        super(message);
    }
}
