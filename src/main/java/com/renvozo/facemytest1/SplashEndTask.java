/*
 * Posts message 1 to HomeActivity's handler, so the splash ends in SplashHandler the same way as
 * for any other sender of that message.
 */
package com.renvozo.facemytest1;

/**
 * The splash step without the channel image (first install, low-end upgrade): it ends the splash
 * the same way as message 1.
 */
class SplashEndTask implements Runnable {
	final HomeActivity activity;

	SplashEndTask(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
