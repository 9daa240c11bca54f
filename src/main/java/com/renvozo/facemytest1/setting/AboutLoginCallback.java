/*
 * Receives the Weibo login result for AboutActivity. On success it reads the newly stored token
 * and uid and asks the activity to follow the account; on failure it only logs the message.
 */
package com.renvozo.facemytest1.setting;

import android.content.Context;

import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.share.WeiboAuthCallback;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.util.log.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;

class AboutLoginCallback extends WeiboAuthCallback {
	final AboutActivity aboutActivity;

    AboutLoginCallback(AboutActivity aboutActivity, Context context) {
		super(context);
		this.aboutActivity = aboutActivity;
	}

	@Override
    protected void onResult(String msg, int loginSucceed) {
		// Only the value 1 counts as success; any other code is just logged.
		if (loginSucceed == 1) {
			Oauth2AccessToken token = WeiboAuthPrefs
					.getToken(FaceFactoryApplication.getInstance());
            aboutActivity.followFocusWeibo(token.getToken(), WeiboAuthPrefs.getUid(FaceFactoryApplication.getInstance()));
		} else {
            LogUtil.debug("AboutActivity", "登录失败:" + msg);
		}

	}
}
