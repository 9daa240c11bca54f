/*
 * Refreshes SettingActivity's Sina state only when the Weibo auth callback reports code 1; any
 * other code is ignored.
 */
package com.renvozo.facemytest1.setting;

import android.content.Context;

import com.renvozo.facemytest1.utils.share.WeiboAuthCallback;

class SinaLoginListener extends WeiboAuthCallback {
	final SettingActivity activity;

	SinaLoginListener(SettingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onResult(String result, int code) {
		if(code == 1) {
			this.activity.refreshSinaState();
		}

	}
}
