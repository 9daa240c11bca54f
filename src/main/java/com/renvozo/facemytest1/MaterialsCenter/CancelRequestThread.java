/*
 * Cancels an in-flight material detail request off the UI thread, and first raises the shared
 * cancelled flag that MaterialDetailTask reads.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.util.net.NetClient;

/**
 * 在子线程中取消素材详情的请求
 */
class CancelRequestThread extends Thread {

	final ThemeCancelListener	listener;

	CancelRequestThread(ThemeCancelListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();

		// The flag is set before the request is cancelled, so it is already set when the blocked
		// get in MaterialDetailTask returns.
		MaterialsLoader.detailRequestCancelled = true;
		NetClient.getInstance().cancelRequest("http://content.example/materials/show");
	}

}
