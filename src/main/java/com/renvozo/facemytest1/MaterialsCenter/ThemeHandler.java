/*
 * Handler that the activity uses only to post runnables. Its handleMessage does nothing.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.os.Handler;
import android.os.Message;

class ThemeHandler extends Handler {

	final MaterialsThemeActivity	activity;

	ThemeHandler(MaterialsThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
