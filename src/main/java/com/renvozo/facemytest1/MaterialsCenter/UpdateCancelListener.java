/*
 * When the progress dialog is cancelled, stops the activity's current update task and cancels the
 * material list request.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.content.DialogInterface;

import com.renvozo.facemytest1.app.AppConfig;

class UpdateCancelListener implements DialogInterface.OnCancelListener {

	final ThemeUpdateTask	task;

	UpdateCancelListener(ThemeUpdateTask task,
			MaterialsThemeActivity materialsThemeActivity) {
		this.task = task;
		this.activity = materialsThemeActivity;
	}

	final MaterialsThemeActivity	activity;

	@Override
	public void onCancel(DialogInterface dialog) {
		// The activity's current updateTask is cancelled rather than the task stored here, because
		// the shared dialog keeps the listener from the task that first built it.
		if (task.activity.updateTask != null && !task.activity.updateTask.isCancelled()) {
			task.activity.updateTask.cancel(true);
		}
		MaterialsLoader.cancelListRequest(AppConfig.isTestConfigPresent(task.activity.getResources()));
	}
}
