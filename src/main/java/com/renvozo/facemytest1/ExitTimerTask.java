/*
 * Runs on the Timer's background thread. The activities are closed through FaceAppHelper before
 * killProcess ends this process, found by its own pid.
 */
package com.renvozo.facemytest1;

import android.os.Process;

import com.renvozo.facemytest1.app.FaceAppHelper;

import java.util.TimerTask;

/**
 * Ends the app after the home screen has finished: every open screen is closed, then the process.
 */
class ExitTimerTask extends TimerTask {
	final MainActivity activity;

	ExitTimerTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FaceAppHelper.finishActivities();
		Process.killProcess(Process.myPid());
	}
}
