/*
 * ShareCallback given to the type-1 Weixin share. All three callbacks do nothing, leaving success
 * detection to UnlockReceiver.
 */
package com.renvozo.facemytest1.sharedialog;

import com.renvozo.facemytest1.utils.share.ShareCallback;

class UnlockShareAdapter implements ShareCallback {

	final UnlockDialog dialog;

	UnlockShareAdapter(UnlockDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(String result) {
	}

	@Override
	public void onCancel() {
	}

}
