package com.renvozo.facemytest1.setting;

import android.app.Activity;

import com.renvozo.facemytest1.utils.share.TencentRequestCallback;

class QqInfoListener extends TencentRequestCallback {
	final SettingActivity activity;

	QqInfoListener(SettingActivity settingActivity, Activity hostActivity, String request, boolean cacheResult, boolean reAuthOnExpired) {
		super(hostActivity, request, cacheResult, reAuthOnExpired);
		this.activity = settingActivity;
	}

	@Override
	protected void onResult(String result, int code) {
		// Code 0 sets the nickname on the UI thread. Any other code hands the raw result to
		// SettingActivity.postToast.
		if(code == 0) {
			QqNicknameUpdater updater = new QqNicknameUpdater(this, result);
			this.activity.runOnUiThread(updater);
		} else {
			SettingActivity.postToast(this.activity, result);
		}

	}
}
