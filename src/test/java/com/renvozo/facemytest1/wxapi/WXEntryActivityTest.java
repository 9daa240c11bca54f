/*
 * Checks that the WeChat reply activity passes the reply's error code on as a broadcast and then
 * finishes. A receiver is registered for the broadcast action first. The activity is then created
 * with a reply carrying -2 under WXAPIFactory.EXTRA_ERR_CODE. After the main looper is drained,
 * exactly that one code must have arrived and the activity must be finishing.
 */
package com.renvozo.facemytest1.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WXEntryActivityTest {
    @Test
    public void passesWeChatsReplyCodeToTheShareDialogsAndCloses() {
        final List<Integer> codes = new ArrayList<Integer>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of 99 differs from the -2 that is sent, so a broadcast that lacks
                // the "errCode" extra fails the second assertion instead of passing unnoticed.
                codes.add(intent.getIntExtra("errCode", 99));
            }
        }, new IntentFilter("com.renvozo.facemytest1.wxapi.MessageFilter"));

        Intent reply = new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
        // Robolectric runs registered receivers on the paused main looper, so without this idle()
        // the list would still be empty at the first assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, codes.size());
        assertEquals(-2, (int) codes.get(0));
        assertTrue(activity.isFinishing());
    }
}
