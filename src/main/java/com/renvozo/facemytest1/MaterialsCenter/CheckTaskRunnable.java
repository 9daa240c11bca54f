/*
 * Refreshes the material list by cancelling any running ThemeUpdateTask and starting a new one on
 * the activity, so at most one update runs.
 */
package com.renvozo.facemytest1.MaterialsCenter;

class CheckTaskRunnable implements Runnable {

	final MaterialsThemeActivity	activity;

	CheckTaskRunnable(MaterialsThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.updateTask != null && !activity.updateTask.isCancelled()) {
			activity.updateTask.cancel(true);
		}
		if (activity != null && !activity.isFinishing()) {
			// The new task is stored on the activity, and UpdateCancelListener and onDestroy use
			// that field to cancel it.
			activity.updateTask = new ThemeUpdateTask(activity);
			activity.updateTask.execute();
		}
	}
}
