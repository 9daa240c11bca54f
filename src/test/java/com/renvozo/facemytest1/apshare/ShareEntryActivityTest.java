/*
 * Checks that ShareEntryActivity forwards an incoming request straight to MakeFaceActivity. The
 * "transaction" extra is copied to ZHIFUBAO_TRANSATION and EXTRA_FROM is set to 17. The camera
 * starts in a new task, and the entry activity finishes itself.
 */
package com.renvozo.facemytest1.apshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvozo.facemytest1.MakeFaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareEntryActivityTest {
    @Test
    public void alipaysRequestOpensTheCameraWithItsTransactionInANewTask() {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ShareEntryActivity.class)
                .putExtra("transaction", "ali-7");
        // Only create() is run, so both the forwarding and finish() must happen in onCreate.
        ShareEntryActivity entry = Robolectric.buildActivity(ShareEntryActivity.class, request).create().get();

        Intent camera = shadowOf(entry).getNextStartedActivity();
        assertEquals(MakeFaceActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("ali-7", camera.getStringExtra("ZHIFUBAO_TRANSATION"));
        assertEquals(17, camera.getIntExtra("EXTRA_FROM", 0));
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(entry.isFinishing());
    }
}
