/*
 * Links the follow flow back to the AboutActivity that started it: perform reaches that activity
 * through the FollowWeiboTask it holds.
 */
package com.renvozo.facemytest1.setting;

import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.utils.share.ActionCallback;

class ReauthorizeCallback implements ActionCallback {
	final FollowWeiboTask task;

	ReauthorizeCallback(FollowWeiboTask task) {
		this.task = task;
	}

	@Override
	public void perform() {
		// Cookies are cleared before authorization starts on the activity that opened the dialog.
		FaceAppHelper.clearCookies();
		this.task.activity.authorizeWeibo();
	}
}
