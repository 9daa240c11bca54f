/*
 * Runnable that QqInfoListener posts to the UI thread: it pulls the nickname out of the user-info
 * response with ShareUtil.getNickname and writes it into the tv_qq_nickname view.
 */
package com.renvozo.facemytest1.setting;

import android.widget.TextView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.share.ShareUtil;

class QqNicknameUpdater implements Runnable {
	final QqInfoListener listener;
	final String userInfo;

	QqNicknameUpdater(QqInfoListener listener, String userInfo) {
		this.listener = listener;
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		String nickname = ShareUtil.getNickname(this.userInfo);
		TextView nicknameView = (TextView)this.listener.activity.findViewById(R.id.tv_qq_nickname);
		nicknameView.setText(nickname);
	}
}
