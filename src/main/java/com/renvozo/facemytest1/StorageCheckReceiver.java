/*
 * Whenever a broadcast arrives, checks whether the app root directory has enough free space. If
 * not, it shows a toast saying storage is unavailable or too full and finishes the owning
 * activity.
 */
package com.renvozo.facemytest1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.widget.ToastUtil;

class StorageCheckReceiver extends BroadcastReceiver {
    final AppBaseFragmentActivity activity;

    StorageCheckReceiver(AppBaseFragmentActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!FileUtils.hasEnoughSpace(AppConfig.rootDir)) {
            ToastUtil.show("存储卡不可用或可用空间不足");
			activity.finish();
		}
	}

}
