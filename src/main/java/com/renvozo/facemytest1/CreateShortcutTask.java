/*
 * Runnable that calls the activity's createShortcut on whichever thread runs it and does no other
 * work itself.
 */
package com.renvozo.facemytest1;

/**
 * First-install and upgrade work off the UI thread: the desktop shortcut and the theme backup.
 */
class CreateShortcutTask implements Runnable {
	final HomeActivity activity;

	CreateShortcutTask(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.createShortcut();
	}
}
