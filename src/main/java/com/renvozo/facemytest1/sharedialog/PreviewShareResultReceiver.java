/*
 * Handles the share-result broadcast for a SharePreviewDialog: a code of 0 shows the success
 * toast, and a missing code reads as -1.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.log.LogUtil;

class PreviewShareResultReceiver extends BroadcastReceiver {
	
	final SharePreviewDialog dialog;

	PreviewShareResultReceiver(SharePreviewDialog dialog){
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int errCode = intent.getIntExtra("errCode", -1);
		LogUtil.info("gwtest", "Chat Receiver running errCode:" + errCode);
		if (errCode == 0) {
			Toast.makeText(dialog.getActivity(), R.string.share_sendSuccess, Toast.LENGTH_SHORT).show();

			// Only a share started from this dialog, with the setting still on, turns the setting
			// off and sets pendingTip, so the tip is queued at most once until the setting is on
			// again.
			if(dialog.shareStarted) {
				if (SettingStore.getInstance().isCallLittleSecret()) {
				    dialog.getActivity();
					SettingStore.getInstance().setCallLittleSecret(false);
					dialog.pendingTip = true;
				}
			}
		}
	}

}
