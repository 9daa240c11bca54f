/*
 * Turns a feedback request's response into a message for the feedback activity's handler. Status
 * 200 with the exact body "ok" sends 4. Anything else sends 3, including a null body or "OK".
 */
package com.renvozo.facemytest1;

import com.renvozo.util.net.request.RequestListener;

class FeedbackResultCallback extends RequestListener {
    final FeedbackActivity activity;

    FeedbackResultCallback(FeedbackActivity activity) {
        super();
        this.activity = activity;
    }

    public void onResponse(int result, Object feedback) {
        handleResult(result, (String) feedback);
    }

    public void handleResult(int result, String feedback) {
        if (result == 200 && "ok".equals(feedback)) {
            activity.feedbackHandler.sendEmptyMessage(4);
        } else {
            activity.feedbackHandler.sendEmptyMessage(3);
        }
    }
}
