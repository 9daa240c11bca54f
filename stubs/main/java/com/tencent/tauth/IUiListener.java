package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in of the QQ SDK's sign-in callback (not the SDK).
 */
public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
