/*
 * Background thread that reads the stored token and uid from WeiboAuthPrefs and checks them with
 * ShareHelper.fetchWeiboScreenName. It calls activity.loadUserNameAsync only when that check
 * returns "success". Any exception is printed and swallowed.
 */
package com.renvozo.facemytest1.utils.share;

import com.weibo.sdk.android.Oauth2AccessToken;

class AuthCheckThread extends Thread {
    final SinaOrQzoneShareActivity activity;

    AuthCheckThread(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            Oauth2AccessToken accessToken = WeiboAuthPrefs
                    .getToken(activity.getApplicationContext());
            String uId = WeiboAuthPrefs.getUid(activity.getApplicationContext());
            // With no stored uid there is nothing to check, so no network call is made.
            if (uId == null) {
                return;
            }
            String isValid = ShareHelper.fetchWeiboScreenName(activity.getApplicationContext(),
                    accessToken.getToken(), uId);
            if ("success".equals(isValid)) {
                activity.loadUserNameAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Thread.currentThread().interrupt();
        }
    }
}
