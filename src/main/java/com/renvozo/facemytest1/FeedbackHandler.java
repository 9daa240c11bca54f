/*
 * Handles the outcome of sending feedback. FeedbackResultCallback sends 4 for success and 3 for
 * failure. Both paths close the progress dialog only if it exists and is showing. Success also
 * clears the saved feedback info and notifies the activity.
 */
package com.renvozo.facemytest1;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.widget.ToastUtil;

 class FeedbackHandler extends Handler {
    final FeedbackActivity activity;

    FeedbackHandler(FeedbackActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 3:
                ToastUtil.show("发送失败", Toast.LENGTH_SHORT);
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
                break;
            case 4:
                SettingStore.getInstance().setFeedbackInfo(null);
                ToastUtil.show("发送成功,感谢您的反馈", Toast.LENGTH_SHORT);
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
                activity.onSendSuccess();
                break;
        }
        // Cleared after every message, including codes other than 3 and 4.
        activity.isSending = false;
    }
}
