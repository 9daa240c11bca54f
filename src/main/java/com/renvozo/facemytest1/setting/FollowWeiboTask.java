/*
 * Holds the AboutActivity apart from the dialog's context, because the follow call and the
 * reauthorization callback both need that activity. process hands the token and uid to
 * FaceAppHelper.followAuthoritativeBlog.
 */
package com.renvozo.facemytest1.setting;

import android.content.Context;

import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.util.widget.ProgressDialogTask;

/**
 * Progress dialog whose work starts the follow flow for the given Weibo token and uid.
 */
class FollowWeiboTask extends ProgressDialogTask {
	/**
	 * Kept so that ReauthorizeCallback can call authorizeWeibo on it.
	 */
	final AboutActivity activity;
	final String accessToken;
	final String uid;

	FollowWeiboTask(AboutActivity activity, Context context, String title, String accessToken, String uid) {
		super(context, title);
		this.activity = activity;
		this.accessToken = accessToken;
		this.uid = uid;
	}

	@Override
	public void process() {
		// The ReauthorizeCallback passed here clears cookies and then starts Weibo authorization on this
		// dialog's activity.
		FaceAppHelper.followAuthoritativeBlog(this.activity, this.accessToken, this.uid, new ReauthorizeCallback(this));
	}
}
