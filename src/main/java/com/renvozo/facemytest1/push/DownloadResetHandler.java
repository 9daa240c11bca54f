/*
 * Clears the owning download listener's downloadDelayed flag whenever a message reaches it, which
 * opens the listener to new downloads again.
 */
package com.renvozo.facemytest1.push;

import android.os.Handler;
import android.os.Message;

class DownloadResetHandler extends Handler {
	final WebviewDownloadListener owner;

    DownloadResetHandler(WebviewDownloadListener owner) {
		this.owner = owner;
	}

	@Override
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		owner.downloadDelayed = false;
	}
}
