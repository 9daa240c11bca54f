package com.renvozo.facemytest1.setting;

import android.content.Context;

import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.util.widget.ProgressDialogTask;

/**
 * Progress dialog whose work starts the follow flow for the given share title and text.
 */
class ShareAction extends ProgressDialogTask {
	final AboutActivity activity;
	final String shareTitle;
	final String shareText;

	ShareAction(AboutActivity activity, Context context, String title, String shareTitle, String shareText) {
		super(context, title);
		this.activity = activity;
		this.shareTitle = shareTitle;
		this.shareText = shareText;
	}

	@Override
	public void process() {
		// The ShareCallback passed here clears cookies and then starts Weibo authorization on this
		// dialog's activity.
		FaceAppHelper.followAuthoritativeBlog(this.activity, this.shareTitle, this.shareText, new ShareCallback(this));
	}
}
