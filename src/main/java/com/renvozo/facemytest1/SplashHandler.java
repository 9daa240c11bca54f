/*
 * Acts directly on HomeActivity's fields from the thread that created it, choosing between the
 * start guide and the home screen.
 */
package com.renvozo.facemytest1;

import android.os.Handler;
import android.os.Message;

import com.renvozo.facemytest1.faceselect.GuideStartFragment;

/**
 * Ends the splash on message 1: a first install shows the start guide, any other start goes on to
 * the home screen. Nothing happens once the splash is finishing (Back).
 */
class SplashHandler extends Handler {
	final HomeActivity activity;

	SplashHandler(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes, and any message that arrives after finish(), are ignored.
		if (msg.what != 1 || activity.isFinishing()) {
			return;
		}
		// For launchType 1 the guide fragment is kept on the activity so it can be reached later
		// and is placed in fl_start_guide. Every other value goes straight to onGuideFinished.
		if (activity.launchType == 1) {
			activity.guideFragment = GuideStartFragment.newInstance(false);
			activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_start_guide, activity.guideFragment).commitAllowingStateLoss();
		} else {
			activity.onGuideFinished();
		}
	}
}
