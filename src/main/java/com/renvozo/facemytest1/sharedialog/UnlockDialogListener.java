/*
 * Host callbacks for unlock results (1 from the receiver path, 2 from the Weibo path), dismissal
 * and type-4 requests.
 */
package com.renvozo.facemytest1.sharedialog;

public interface UnlockDialogListener {

	void onUnlockResult(int type);

	void onUnlockDismiss();

	void onUnlockRequest();
	
}
