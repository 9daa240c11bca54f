/*
 * Follows a Weibo account from the choose-face screen under a progress dialog. It reads the saved
 * Weibo token and user id. Only when both are non-empty does it ask FaceAppHelper to follow the
 * activity's sinaUserId. Success shows a toast; failure is only logged. The FollowAuthCallback
 * passed along gives the request a way to restart sign-on.
 */
package com.renvozo.facemytest1;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.widget.ProgressDialogTask;

 class FollowTask extends ProgressDialogTask {
    final ChooseFaceActivity activity;

    FollowTask(ChooseFaceActivity activity, Context context, String msg) {
        super(context, msg);
        this.activity = activity;
    }

    public void process() {
        String atoken = WeiboAuthPrefs.getToken(FaceFactoryApplication.getAppContext()).getToken();
        String weiboId = WeiboAuthPrefs.getUid(FaceFactoryApplication.getAppContext());
        if (TextUtils.isEmpty(atoken) || TextUtils.isEmpty(weiboId)) {
        } else {
            // The callback is created with this task, so AuthExpiredRunnable reaches the activity
            // through the task.
            if (FaceAppHelper.followBlog(atoken, weiboId, activity.sinaUserId, new FollowAuthCallback(this))) {
                activity.showToast("关注成功!");
            } else {
                LogUtil.error(ChooseFaceActivity.TAG, "关注失败。。。");
            }
        }
    }
}
