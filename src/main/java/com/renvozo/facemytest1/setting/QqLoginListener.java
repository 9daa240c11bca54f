/*
 * After a successful QQ re-authorisation, saves the activity's tencent session (access token,
 * expiry and open id) through TencentAuthPrefs, then has SettingActivity refresh its QQ state.
 */
package com.renvozo.facemytest1.setting;

import android.content.Context;

import com.renvozo.facemytest1.utils.share.TencentAuthPrefs;
import com.renvozo.facemytest1.utils.share.TencentReAuthListener;

import org.json.JSONObject;

class QqLoginListener extends TencentReAuthListener {
	final SettingActivity activity;

	QqLoginListener(SettingActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onResult(JSONObject response) {
		TencentAuthPrefs.saveSession(this.activity.getApplicationContext(), this.activity.tencent.getAccessToken(), this.activity.tencent.getExpiresIn(), this.activity.tencent.getOpenId(), true);
		this.activity.refreshQqState();
	}
}
