/*
 * Reacts to the share result broadcast registered in onCreate. Only errCode 0 counts as success; a
 * missing extra reads as -1.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.log.LogUtil;

class ShareResultReceiver extends BroadcastReceiver {
	final ShareDialogFragment fragment;
	
	ShareResultReceiver(ShareDialogFragment shareFragment) {
		this.fragment = shareFragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		int errorCode = intent.getIntExtra("errCode", -1);
		LogUtil.w("gwtest", "Chat Receiver running errCode:" + errorCode);
		if (errorCode == 0) {
			Toast.makeText(fragment.getActivity(), R.string.share_sendSuccess, Toast.LENGTH_SHORT).show();
			// Clearing the setting makes the tip fire once overall; pendingTip defers the dialog
			// to the next onResume.
			if (!fragment.fromAdActivity && fragment.shareStarted && SettingStore.getInstance().isCallLittleSecret()) {
				fragment.getActivity();
				SettingStore.getInstance().setCallLittleSecret(false);
				fragment.pendingTip = true;
			}
		}
	}
}
