/*
 * Posted with a delay after a network change, and asks MaterialsLoader to start the download
 * service while the activity is still alive.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.util.log.Logger;

class CheckDownloadingRunnable implements Runnable {

	final MaterialsThemeActivity	activity;

	CheckDownloadingRunnable(MaterialsThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger.d("gwtest", "checkDownloadingRunnable Run");
		// A finishing activity skips the start, so no delayed run restarts downloads after the
		// screen closes.
		if (activity != null && !activity.isFinishing()) {
			MaterialsLoader.startDownloadService(activity);
		}
	}
}
