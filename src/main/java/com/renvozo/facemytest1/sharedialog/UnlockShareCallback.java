/*
 * ShareCallback for the type-2 Weibo unlock. On success it posts an UnlockShareRunnable to the
 * dialog's handler, which dismisses the dialog and reports result 2; errors and cancellations are
 * only logged.
 */
package com.renvozo.facemytest1.sharedialog;

import com.renvozo.facemytest1.utils.share.ShareCallback;
import com.renvozo.util.log.LogUtil;

class UnlockShareCallback implements ShareCallback {

	final UnlockDialog dialog;

	UnlockShareCallback(UnlockDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onSuccess() {
		dialog.handler.post(new UnlockShareRunnable(this));
	}

	@Override
	public void onError(String result) {
		LogUtil.debug(UnlockDialog.TAG, "onFail!!! result:" + result);
	}

	@Override
	public void onCancel() {
		LogUtil.debug(UnlockDialog.TAG, "onCancel:");
	}

}
