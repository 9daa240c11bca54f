/*
 * Cancels NetClient's request for the materials list off the calling thread, choosing the test or
 * the normal list address by the flag fixed at construction.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.util.net.NetClient;

final class CancelListRequestThread extends Thread {

	final boolean	useTestServer;

	CancelListRequestThread(boolean isTestConfigPresent) {
		useTestServer = isTestConfigPresent;
	}

	@Override
	public void run() {
		super.run();
		String url = useTestServer ? "http://test.content.example/json/materials_android_test.json"
				: "http://content.example/json/materials_android.json";
		NetClient.getInstance().cancelRequest(url);
	}

}
