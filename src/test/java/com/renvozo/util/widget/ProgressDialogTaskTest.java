/*
 * Checks that ProgressDialogTask shows a dialog as soon as execute is called, runs process() on a
 * worker thread, and closes the dialog once process() returns. It also checks that cancelling the
 * dialog reaches the listener given to execute. The worker's dismiss is posted back to
 * Robolectric's paused main looper and only runs when the test drains it. So the tests first wait
 * on latches for the worker, then run the posted work with idle().
 */
package com.renvozo.util.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.renvozo.util.app.BaseApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ProgressDialogTaskTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void workRunsOffTheMainThreadAndTheDialogClosesWhenItEnds() throws Exception {
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        final CountDownLatch done = new CountDownLatch(1);
        new ProgressDialogTask(activity, "busy") {
            @Override
            public void process() {
                worker.set(Thread.currentThread());
                done.countDown();
            }
        }.execute();
        // The dialog is already showing when execute() returns; this does not wait for the worker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // process() must not run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        waitForPostedDismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelGoesToTheListener() {
        final AtomicBoolean cancelled = new AtomicBoolean();
        final CountDownLatch release = new CountDownLatch(1);
        new ProgressDialogTask(activity, true, "busy") {
            @Override
            public void process() {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }.execute(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled.set(true);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelled while process() is still blocked on release, so the cancel happens during the
        // work.
        dialog.cancel();
        // Runs the cancel callbacks that Robolectric queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Lets the worker finish now instead of after its 5-second timeout.
        release.countDown();

        assertTrue(cancelled.get());
        assertFalse(dialog.isShowing());
    }

    /** The worker posts the dismiss after process() returns; wait for it, then run it. */
    private static void waitForPostedDismiss() throws InterruptedException {
        // Gives up after 5 seconds, so a dismiss that is never posted fails the later assertion
        // instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        // Sleeps only while nothing is queued; the loop ends as soon as the worker posts to the
        // main looper.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
