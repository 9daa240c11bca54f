/*
 * Sorts the active network from ConnectivityManager into STATE_ codes and lets an Activity check
 * usability in one call. checkNetwork reads the state, returns true for online or mobile, and
 * otherwise shows a toast through showNetError. The toast is posted to the UI thread, so the check
 * can run on a worker thread.
 */
package com.renvozo.util.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/** Network state from ConnectivityManager, and the toast that tells the user it is unusable. */
public class NetErrorHandler {
    /** Online through Wi-Fi or another non-mobile network. */
    public static final int STATE_ONLINE = 1;
    /** Online through mobile data. */
    public static final int STATE_MOBILE = -5;
    /** No network at all. */
    public static final int STATE_NO_NETWORK = -1;
    /** A network that is not connected. */
    public static final int STATE_DISCONNECTED = -2;

    /** One of the STATE_ codes; STATE_ONLINE and STATE_MOBILE mean usable. */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return STATE_NO_NETWORK;
        }
        if (!info.isConnected()) {
            // An active network that is not connected, or no longer connected, lands here rather
            // than under STATE_NO_NETWORK.
            return STATE_DISCONNECTED;
        }
        // Only TYPE_MOBILE counts as mobile; Wi-Fi, Ethernet and every other type give
        // STATE_ONLINE.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? STATE_MOBILE : STATE_ONLINE;
    }

    /** True when the network is usable; otherwise shows the error and returns false. */
    public static boolean checkNetwork(Activity activity) {
        int state = getNetworkState(activity);
        if (state == STATE_ONLINE || state == STATE_MOBILE) {
            return true;
        }
        showNetError(activity, state);
        return false;
    }

    /** Shows the toast for an unusable network state, from any thread. */
    public static void showNetError(final Activity activity, int state) {
        // STATE_NO_NETWORK gets its own text; every other state passed in, including a usable one,
        // gets the second text.
        final String text = state == STATE_NO_NETWORK ? "网络未连接，请检查网络设置" : "网络连接不可用，请稍后再试";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
