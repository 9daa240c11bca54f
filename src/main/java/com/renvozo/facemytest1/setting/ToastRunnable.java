/*
 * Runnable that shows its message as a short toast over SettingActivity when run.
 */
package com.renvozo.facemytest1.setting;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	final SettingActivity activity;
	final String message;

	ToastRunnable(SettingActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT).show();
	}
}
