/*
 * Checks MainActivity behaviour that needs no server: the egg button's sounds, the exit menu item,
 * the ad-free home screen opened from SogouEntryActivity, the payment gate in front of settings,
 * and the storage check around FacePhotoActivity. Repeated clicks pass a time guard only because
 * the private lastActionTime is reset by reflection between them.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.setting.SettingActivity;
import com.renvozo.facemytest1.sogouapi.SogouEntryActivity;
import com.smk.door.DoorMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eggPlaysTheThreeSoundsInTurnAtTheRingVolume() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Sets the ring volume to half its maximum. The expected playback volume is the stored
        // ring volume divided by the maximum, so integer halving cannot throw off the compare.
        am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, 0);
        float expected = am.getStreamVolume(AudioManager.STREAM_RING) / (float) am.getStreamMaxVolume(AudioManager.STREAM_RING);

        // Four taps play voice 1, 2, 3 and then 1 again, which gives playback counts of 2, 1 and
        // 1.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.imgView_egg).performClick();
            ReflectionHelpers.setField(main, "lastActionTime", 0L); // past the 600 ms double-tap guard
        }

        // soundPool is a private field, read by reflection so its shadow's recorded playbacks can
        // be inspected.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(main, "soundPool"));
        assertEquals(2, pool.getResourcePlaybacks(R.raw.egg_voice_1).size());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.egg_voice_2).size());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.egg_voice_3).size());
        assertEquals(expected, pool.getResourcePlaybacks(R.raw.egg_voice_1).get(0).leftVolume, 0.001f);
    }

    @Test
    public void exitFinishesTheHomeScreenThenEndsTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Item id 2 is the exit entry.
        main.onOptionsItemSelected(new RoboMenuItem(2));

        assertTrue(main.isFinishing());
        // The process is killed on another thread after the screen finishes, so this polls 40
        // times at 50 ms, about two seconds.
        for (int i = 0; i < 40 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sogouOpensTheHomeScreenWithoutTheAdAndClosesWithIt() {
        SogouEntryActivity entry = Robolectric.buildActivity(SogouEntryActivity.class).setup().get();
        // The entry screen starts home for a result, and that intent is what leaves the ad strip
        // invisible.
        Intent home = shadowOf(entry).getNextStartedActivityForResult().intent;

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();

        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_ad).getVisibility());
        // Back sets the home screen's result. The next line hands that result to the entry screen
        // by hand, and receiving it makes the entry finish too.
        main.onBackPressed();
        shadowOf(entry).receiveResult(home, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void settingsOpenOnlyOncePaidAndThePaymentPageBefore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        // Unpaid, the settings button leads to the payment screen instead.
        assertEquals(DoorMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The paid flag is static, so the finally block clears it for later tests.
        DoorMainActivity.setPaidForTest(true);
        try {
            ReflectionHelpers.setField(main, "lastActionTime", 0L); // past the 600 ms double-tap guard
            main.findViewById(R.id.btn_setting).performClick();
            assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            DoorMainActivity.setPaidForTest(false);
        }
    }

    @Test
    public void facePhotoNeedsTheCardAndClosesWhenItGoes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // StatFs reports no free space until stats are registered, so the button only shows the
        // storage toast and starts nothing. FacePhotoActivity opened directly finishes with the
        // same toast.
        main.findViewById(R.id.btn_face_photo).performClick();
        assertEquals("存储卡不可用或可用空间不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowToast.reset();
        assertTrue(Robolectric.buildActivity(FacePhotoActivity.class).setup().get().isFinishing());
        assertEquals("存储卡不可用或可用空间不足", ShadowToast.getTextOfLatestToast());

        // Registering free blocks makes the card usable, so the same button now opens the photo
        // screen.
        ShadowStatFs.registerStats(AppConfig.rootDir, 10000, 10000, 10000);
        ReflectionHelpers.setField(main, "lastActionTime", 0L); // past the 600 ms double-tap guard
        main.findViewById(R.id.btn_face_photo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FacePhotoActivity.class.getName(), next.getComponent().getClassName());
        FacePhotoActivity photo = Robolectric.buildActivity(FacePhotoActivity.class, next).setup().get();
        assertFalse(photo.isFinishing());

        // Once the stats are cleared and the unmount broadcast is delivered by the looper, the
        // open photo screen finishes.
        ShadowStatFs.reset();
        photo.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
    }
}
