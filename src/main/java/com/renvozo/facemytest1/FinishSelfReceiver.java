/*
 * Broadcast receiver that finishes the activity it was built with when the action is
 * "ACTION_FINISH_ACTIVTIY". Any other action is ignored.
 */
package com.renvozo.facemytest1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;

class FinishSelfReceiver extends BroadcastReceiver {
	private static final String TAG = "AppBaseFragmentActivity";

	final Activity activity;

    FinishSelfReceiver(Activity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.debug(TAG, "FinishSelfBroadCast action = ");
		// The match is exact, spelling included, so senders must use this same literal.
		if (action.equals("ACTION_FINISH_ACTIVTIY")) {
			activity.finish();
		}
	}

}
