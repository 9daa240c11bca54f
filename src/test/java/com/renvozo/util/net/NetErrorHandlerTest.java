/*
 * Checks how NetErrorHandler turns the active network into a state code, and its connectivity
 * check, by setting the active NetworkInfo on Robolectric's ConnectivityManager shadow. Wi-Fi
 * gives 1 and passes the check. Mobile gives -5. No active network gives -1, fails the check and
 * shows a toast. The shadow's setting persists across calls, so each block replaces it before
 * asserting.
 */
package com.renvozo.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetErrorHandlerTest {
    @Test
    public void wifiIsOneMobileIsMinusFiveAndNoNetworkFailsTheCheckWithAToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The arguments are the detailed state, the network type, subtype 0, available true, and
        // the coarse state; only the type differs from the mobile case below.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetErrorHandler.getNetworkState(activity));
        assertTrue(NetErrorHandler.checkNetwork(activity));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(-5, NetErrorHandler.getNetworkState(activity));

        // A null active network stands for no connection at all, as ConnectivityManager reports
        // it.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(-1, NetErrorHandler.getNetworkState(activity));
        assertFalse(NetErrorHandler.checkNetwork(activity));
        // The toast text is compared exactly, so any change to the message string must be made
        // here too.
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
