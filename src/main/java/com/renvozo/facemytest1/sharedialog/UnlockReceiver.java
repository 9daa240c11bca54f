/*
 * Listens for the share-result broadcast that UnlockDialog registers for. An errCode extra of 0
 * marks success so the dialog's next onResume reports it; a missing extra reads as -1 and is
 * ignored.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;

class UnlockReceiver extends BroadcastReceiver {

	final UnlockDialog dialog;

	UnlockReceiver(UnlockDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int errCode = intent.getIntExtra("errCode", -1);
		LogUtil.info("gwtest", "Chat Receiver running errCode:" + errCode);
		if (errCode == 0) {
			dialog.getActivity();
			dialog.shareSucceeded = true;
		}
	}

}
