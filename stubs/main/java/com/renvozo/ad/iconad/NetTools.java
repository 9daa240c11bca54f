package com.renvozo.ad.iconad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the iconad ad network client (not rebuilt): the network state from
 * ConnectivityManager, as the codes its callers test.
 */
public class NetTools {
    /** 1 online (Wi-Fi or other), -5 online through mobile data, -1 no network, -2 not connected. */
    public static int checkNetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        if (!info.isConnected()) {
            return -2;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? -5 : 1;
    }

    public static boolean canNetworking(Context context) {
        int state = checkNetConnection(context);
        return state == 1 || state == -5;
    }
}
