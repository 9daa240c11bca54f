/*
 * Watches the system close-dialogs broadcast and tells the owning fragment activity when the
 * reason extra is the home key. The action and the reason are each logged at debug level before
 * they are matched. Other actions are ignored.
 */
package com.renvozo.facemytest1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;

/**
 * 监听 home 键，按下时通知所属 activity
 */
class FragmentHomeKeyReceiver extends BroadcastReceiver {
	private static final String TAG = "AppBaseFragmentActivity";

	final AppBaseFragmentActivity activity;

    FragmentHomeKeyReceiver(AppBaseFragmentActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.debug(TAG, "HomeKeyEventBroadCastReceiver action = "+action);
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			LogUtil.debug(TAG, "HomeKeyEventBroadCastReceiver reason = "+reason);
			// Some close-dialogs broadcasts carry no reason extra, so the null check keeps equals
			// from being called on null.
			if (reason != null) {
				// Only the home key calls onHomeKey on the activity; recent-apps is matched
				// but does nothing.
				if (reason.equals("homekey")) {
					activity.onHomeKey();
				} else if (reason.equals("recentapps")) {
				}
			}
		}
	}
}
