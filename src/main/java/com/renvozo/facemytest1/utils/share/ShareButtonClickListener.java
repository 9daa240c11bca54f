/*
 * Handles the share dialog's button flags for SinaOrQzoneShareActivity. Flag 1 stops the upload
 * thread and starts a ShareCleanupThread to cancel the platform upload. Flag 2 calls
 * checkFocusDialog when shareType is 1001 and otherwise finishes the activity. Flag 3 may request
 * the Tencent album list and may start a new Weibo or Tencent login, depending on the activity's
 * flags. Any other flag does nothing.
 */
package com.renvozo.facemytest1.utils.share;

import com.renvozo.util.app.BaseApplication;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 分享按钮点击回调
 */
class ShareButtonClickListener implements ShareProcessCallback {
    final SinaOrQzoneShareActivity activity;

    ShareButtonClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int flag) {
        if (flag == 1) {
            // activity.uploadThread must be non-null here. It is silenced before it is
            // interrupted, and then the field is cleared.
            activity.uploadThread.setSilent(true);
            new ShareCleanupThread(this).start();

            activity.uploadThread.interrupt();
            activity.uploadThread = null;
            System.gc();
        } else if (flag == 2) {
            if (activity.shareType == 1001) {
                activity.checkFocusDialog();
            } else {
                activity.finish();
            }
        } else if (flag == 3) {
            // Flag 3 may do both steps: list albums if the album was missing, and re-authorize if
            // a new login was asked for.
            if (activity.isAlbumMissing) {
                // The flag is cleared first, so a later flag 3 lists albums again only if
                // isAlbumMissing is set again.
                activity.isAlbumMissing = false;
                Tencent tencent = Tencent.createInstance(StringCrypt.getKeyB(), activity);
                // Albums are requested only when a saved Tencent session can be restored;
                // otherwise this step does nothing.
                if (TencentAuthPrefs.restoreSession(BaseApplication.getInstance(), tencent)) {
                    // 已经登录,则获取相册列表
                    tencent.requestAsync("photo/list_album", null, "GET",
                            new AlbumListCallback(this, activity, "list_album", true, false), null);
                }
            }
            if (activity.needsReLogin) {
                activity.needsReLogin = false;
                if (activity.shareType == 1001) { // 新浪微博分享
                    // The stored Weibo session is cleared before SSO authorization starts, and
                    // SsoAuthListener handles the outcome.
                    WeiboAuthPrefs.clearSession(activity.getApplicationContext());
                    Weibo weibo = Weibo.getInstance(StringCrypt.getEmptyKey(), "http://callback.example/callback.php",
                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    activity.ssoHandler = new SsoHandler(activity, weibo);
                    SsoAuthListener listener = new SsoAuthListener(this, activity);
                    activity.ssoHandler.authorize(listener);
                } else { // QQ空间分享
                    // The saved Tencent session is cleared, and a fresh instance logs in with
                    // scope all; LoginAuthListener receives the result.
                    TencentAuthPrefs.clearSession(activity.getApplicationContext());
                    activity.tencent = Tencent.createInstance(StringCrypt.getKeyB(), activity);
                    LoginAuthListener listener = new LoginAuthListener(this, activity);
                    activity.tencent.login(activity, "all", listener);
                }
            }
        }
    }
}
