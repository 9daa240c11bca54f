/*
 * Passes download-service broadcasts to the activity's current fragment: either a full list reload
 * or a progress update for one material.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.Logger;

class MessageReceiver extends BroadcastReceiver {

	final MaterialsThemeActivity	activity;

	MessageReceiver(MaterialsThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("gwtest", "onReceive");
		boolean updateAll = intent.getBooleanExtra("updateAll", false);
		// updateAll takes priority: when it is set, any material extra is ignored and the list
		// reloads with loadData(false).
		if (updateAll) {
			if (activity.contentFragment != null) {
				activity.contentFragment.loadData(false);
			}
		} else {
			MaterialInfo material = (MaterialInfo) intent.getSerializableExtra("material");
			// A broadcast with neither extra, or one arriving when no fragment is shown, changes
			// nothing.
			if (material != null){
				if(activity.contentFragment != null){
					activity.contentFragment.updateItemProgress(material);
				}
			}
		}
	}
}
