/*
 * Runs on the dialog's handler after a Weibo share succeeds. It dismisses the dialog, then reports
 * result 2 to the host if one is attached.
 */
package com.renvozo.facemytest1.sharedialog;

class UnlockShareRunnable implements Runnable {

	final UnlockShareCallback owner;

	UnlockShareRunnable(UnlockShareCallback owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.dialog.getActivity();
		owner.dialog.dismiss();
		if (owner.dialog.listener != null) {
			owner.dialog.listener.onUnlockResult(2);
		}
	}

}
