package com.tencent.tauth;

/**
 * Stand-in of the QQ SDK's sign-in error (not the SDK).
 */
public class UiError {
    public String errorMessage;
}
