/*
 * Listens for the system close-dialogs broadcast and logs its action and reason at debug level. It
 * holds no activity reference, and the logging is its only visible effect.
 */
package com.renvozo.facemytest1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;

class HomeKeyEventReceiver extends BroadcastReceiver {
	private static final String TAG = "AppBaseActivity";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.debug(TAG, "HomeKeyEventBroadCastReceiver action = "+action);
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			LogUtil.debug(TAG, "HomeKeyEventBroadCastReceiver reason = "+reason);
			// home 键和最近任务键目前都不做处理
			if (reason != null) {
				if (reason.equals("homekey")) {
				} else if (reason.equals("recentapps")) {
				}
			}
		}
	}

}
