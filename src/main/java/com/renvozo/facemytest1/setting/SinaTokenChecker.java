/*
 * Background thread that reads the stored Weibo token and uid, then asks
 * ShareHelper.fetchWeiboScreenName to look up the screen name. A "success" result makes
 * SettingActivity fetch the Sina nickname. Any other result text is posted as a toast. With no
 * stored uid it stops before any lookup.
 */
package com.renvozo.facemytest1.setting;

import com.renvozo.facemytest1.utils.share.ShareHelper;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.weibo.sdk.android.Oauth2AccessToken;

class SinaTokenChecker extends Thread {
	final SettingActivity activity;
	private boolean cancelled = false;

	SinaTokenChecker(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Oauth2AccessToken token = WeiboAuthPrefs.getToken(this.activity.getApplicationContext());
			String uid = WeiboAuthPrefs.getUid(this.activity.getApplicationContext());
			if(uid == null) {
				return;
			}

			String result = ShareHelper.fetchWeiboScreenName(this.activity.getApplicationContext(), token.getToken(), uid);
			if(this.cancelled) {
				return;
			}

			if("success".equals(result)) {
				this.activity.fetchSinaNickname();
			} else {
				SettingActivity.postToast(this.activity, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			Thread.currentThread().interrupt();
		}

	}
}
