/*
 * Request listener that clears the stored feedback info only when the response is status 200 with
 * a body of "ok" in any letter case. Any other response leaves the info stored.
 */
package com.renvozo.facemytest1;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.net.request.RequestListener;

final class FeedbackOkCallback extends RequestListener {
    public FeedbackOkCallback() {
        super();
    }

    public void onResponse(int result, Object feedback) {
        handleOkResult(result, (String) feedback);
    }

    public void handleOkResult(int result, String feedback) {
        // Because of the lowercasing, "OK" and "Ok" both match here. FeedbackResultCallback
        // accepts only exactly "ok".
        if (result == 200 && feedback.toLowerCase().equals("ok")) {
            SettingStore.getInstance().setFeedbackInfo(null);
        }
    }
}
