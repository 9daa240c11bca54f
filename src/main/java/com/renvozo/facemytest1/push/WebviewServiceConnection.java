/*
 * Keeps a reference to the activity but has empty binding callbacks, so connecting to or
 * disconnecting from the service changes nothing.
 */
package com.renvozo.facemytest1.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class WebviewServiceConnection implements ServiceConnection {
	final WebviewActivity activity;

    WebviewServiceConnection(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
    public void onServiceDisconnected(ComponentName name) {
	}

}
