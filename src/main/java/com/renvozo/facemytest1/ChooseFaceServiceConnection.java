/*
 * Links the choose-face activity to the download service. On connect it wraps the binder and the
 * activity's download messenger in a ServiceDelegate and registers as a client. On disconnect it
 * drops the delegate.
 */
package com.renvozo.facemytest1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvozo.library.net.ServiceDelegate;

class ChooseFaceServiceConnection implements ServiceConnection {
    final ChooseFaceActivity activity;

    ChooseFaceServiceConnection(ChooseFaceActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.downloadServiceDelegate = new ServiceDelegate(service, activity.downloadMessenger);
        activity.downloadServiceDelegate.registerClient();
    }

    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect the field is null, so activity code that uses the delegate must check
        // for null.
        activity.downloadServiceDelegate = null;
    }
}
