/*
 * Checks that ToastUtils.show called from a worker thread posts the toast to the main thread.
 * After the worker has ended no toast exists yet; it appears only once the main looper is drained.
 */
package com.renvozo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.util.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ToastUtilsTest {
    @Test
    public void toastFromAWorkerThreadShowsOnTheMainThread() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("download failed");
            }
        });
        worker.start();
        // join() ensures show() has returned, so the null below really means the toast was only
        // posted.
        worker.join();
        assertNull(ShadowToast.getLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download failed", ShadowToast.getTextOfLatestToast());
    }
}
