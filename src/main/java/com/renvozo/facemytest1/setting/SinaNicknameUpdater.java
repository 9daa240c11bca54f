/*
 * Runnable that writes an already-known nickname into SettingActivity's tv_sina_nickname view, so
 * it must run on the UI thread.
 */
package com.renvozo.facemytest1.setting;

import android.widget.TextView;

import com.renvozo.facemytest1.R;

class SinaNicknameUpdater implements Runnable {
	final SettingActivity activity;
	final String nickname;

	SinaNicknameUpdater(SettingActivity activity, String nickname) {
		this.activity = activity;
		this.nickname = nickname;
	}

	@Override
	public void run() {
		TextView nicknameView = (TextView)this.activity.findViewById(R.id.tv_sina_nickname);
		nicknameView.setText(this.nickname);
	}
}
