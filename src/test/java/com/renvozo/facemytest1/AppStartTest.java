/*
 * Checks both start paths through the AppStart helpers. On a first install the launcher activity
 * shows the guide and starts nothing until the guide is finished; on any later launch it goes
 * straight on to MainActivity.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The guide is a fragment placed in fl_start_guide, so a fragment found there means the guide
     * is showing.
     */
    private static boolean guideShown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fl_start_guide) != null;
    }

    @Test
    public void firstInstallShowsTheGuideThenHome() throws Exception {
        Activity splash = AppStart.launch();
        assertEquals(HomeActivity.class, splash.getClass());
        AppStart.runFor(1000);
        assertTrue(guideShown(splash));
        // Before the guide is finished the launcher activity has started nothing.
        assertNull(AppStart.next(splash));

        Activity home = AppStart.next(AppStart.finishGuide(splash));
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartGoesStraightHome() throws Exception {
        // A first launch, finished at once, so the launch below counts as a later start.
        AppStart.launch().finish();

        Activity splash = AppStart.launch();
        AppStart.runFor(1000);
        assertEquals(false, guideShown(splash));
        Activity home = AppStart.next(splash);
        assertNotNull(home);
        assertEquals(MainActivity.class, home.getClass());
    }
}
