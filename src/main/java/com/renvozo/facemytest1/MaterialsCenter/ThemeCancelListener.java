/*
 * When the detail progress dialog is cancelled, starts a CancelRequestThread so the request is
 * cancelled off the calling thread.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.content.DialogInterface;

final class ThemeCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public void onCancel(DialogInterface dialog) {
		new CancelRequestThread(this).start();
	}
}
