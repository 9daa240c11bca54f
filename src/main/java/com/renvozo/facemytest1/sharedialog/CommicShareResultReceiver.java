/*
 * Receives the share-result broadcast for a CommicShareDialog and shows a success toast when the
 * result code is 0. The receiver holds the dialog, and dialog.getActivity() supplies the toast's
 * context instead of the context passed to onReceive.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renvozo.util.log.LogUtil;

class CommicShareResultReceiver extends BroadcastReceiver {
	final CommicShareDialog dialog;
	/**
	 * Must match the action the result broadcast is sent with. The dialog registers for it in
	 * onCreate.
	 */
	public static final String ACTION = "com.renvozo.facemytest1.wxapi.MessageFilter";
	CommicShareResultReceiver(CommicShareDialog dialog){
		super();
		this.dialog = dialog;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing errCode reads as -1, so only an explicit 0 shows the success toast. Any other
		// code is only logged.
		int errCode = intent.getIntExtra("errCode",-1);
		LogUtil.info("gwtest","Chat Receiver running errCode:" + errCode);
		if(errCode == 0){
			Toast.makeText(dialog.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
		}
	}

}
