/*
 * On each connectivity change, schedules the activity's check of downloading materials two seconds
 * later.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {

	final MaterialsThemeActivity activity;

	NetworkChangeReceiver(MaterialsThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * 网络变化后，隔两秒再重新检测正在下载的材料。
		 */
		activity.handler.removeCallbacks(activity.checkDownloadingRunnable);
		activity.handler.postDelayed(activity.checkDownloadingRunnable, 2000);
	}

}
