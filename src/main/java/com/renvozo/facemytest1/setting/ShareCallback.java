package com.renvozo.facemytest1.setting;

import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.utils.share.ActionCallback;

class ShareCallback implements ActionCallback {
	final ShareAction shareDialog;

	ShareCallback(ShareAction shareDialog) {
		this.shareDialog = shareDialog;
	}

	@Override
	public void perform() {
		// Cookies are cleared before authorization starts on the activity that opened the dialog.
		FaceAppHelper.clearCookies();
		this.shareDialog.activity.authorizeWeibo();
	}
}
