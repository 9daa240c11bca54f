/*
 * Sends the action string that AppBaseActivity screens listen for, then checks that a screen built
 * through Robolectric has started finishing once the main looper delivers the broadcast.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinishSelfReceiverTest {
    @Test
    public void finishBroadcastClosesAnOpenScreen() {
        AppBaseActivity screen = Robolectric.buildActivity(AppBaseActivity.class).setup().get();

        screen.sendBroadcast(new Intent("ACTION_FINISH_ACTIVTIY"));
        // The broadcast reaches its receiver only when the paused main looper runs its queue, so
        // without this idle the screen would not be finishing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
