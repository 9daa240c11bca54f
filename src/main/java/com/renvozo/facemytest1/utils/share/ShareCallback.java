/*
 * Result callback of a share: success, an error with a message, or a cancel.
 */
package com.renvozo.facemytest1.utils.share;

/**
 * 分享结果回调
 */
public interface ShareCallback {
    void onSuccess();

    void onError(String message);

    void onCancel();
}
