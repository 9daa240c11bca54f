/*
 * Each helper returns an Activity so calls can be chained. launch resolves the launcher entry and
 * hands it to start, start builds whatever activity an explicit intent names, next consumes the
 * last intent an activity started, and finishGuide taps through the guide and returns the same
 * activity so next can follow on from it. runFor moves the looper clock forward between these
 * steps.
 */
package com.renvozo.facemytest1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app in its host, Robolectric, as a user runs it. It starts the stand-in
 * server and points the JVM at it, starts the manifest's launcher activity with the app's own
 * application class, runs the main looper so the splash timers fire, follows each activity the app
 * starts (splash, the guide on a first install, home) and saves a screenshot of each screen under
 * target/screens. Run: mvn -q test -Dtest=AppStart (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * A new server for each test, started before it and stopped after it.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        // The guide shot is taken of the splash activity itself, since on a first install the
        // guide is shown inside it.
        Activity splash = launch();
        screenshot(splash, "1-splash");
        runFor(1000);
        screenshot(splash, "2-guide");
        // finishGuide returns splash itself, so both lines ask splash for the activity it started;
        // the second try runs only when the first found none.
        Activity home = next(finishGuide(splash));
        if (home == null) {
            home = next(splash);
        }
        screenshot(home, "3-home");
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the launcher does. */
    static Activity launch() throws Exception {
        // Limited to the app's own package; taking get(0) throws if no activity there answers
        // MAIN/LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, because start reads the class name from getComponent.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(launcher);
    }

    static Activity start(Intent intent) throws Exception {
        // The intent must name a component, and its class must be on the classpath and extend
        // Activity, for the cast and setup to work.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper's clock run, so delayed messages (the splash timers) fire. */
    static void runFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every message due by then; 0
        // runs only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The activity that activity started last, started in turn; null when it started none. */
    static Activity next(Activity activity) throws Exception {
        // The shadow hands out each started intent once, so a second call gets the next one or
        // null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** As a user: swipes to the guide's last page and taps its start button. */
    static Activity finishGuide(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_start_guide);
        // No pager means no guide is on screen, and the activity is returned unchanged.
        if (pager == null) {
            return activity;
        }
        // Jumps to the last page without animation; runFor(0) then lets the pager lay out that
        // page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        runFor(0);
        View start = null;
        // The pager also keeps neighbouring pages as children, so only a start button that is
        // actually shown is taken; one must be found for the click below.
        for (int i = 0; i < pager.getChildCount() && start == null; i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_start_app);
            if (button != null && button.isShown()) {
                start = button;
            }
        }
        start.performClick();
        runFor(0);
        return activity;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        // The decor view is measured and laid out at a fixed size before drawing, so draw has a
        // defined area matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the JVM's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + file.getPath());
    }
}
