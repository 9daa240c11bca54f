/*
 * Checks that ExifRotation.computeRotation turns the per-camera quarter-turn count stored in
 * SettingStore into degrees. It reads the rear value when passed true and the front value when
 * passed false.
 */
package com.renvozo.facemytest1.camera.util;

import static org.junit.Assert.assertEquals;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ExifRotationTest {

    @Test
    public void turnsByTheQuarterTurnsChosenForEachCamera() {
        SettingStore.getInstance().setRearImageOrientation(1);
        SettingStore.getInstance().setFrontImageOrientation(3);
        // Each quarter turn is 90 degrees: 1 gives 90 and 3 gives 270, and below 0 and 2 give 0
        // and 180.
        assertEquals(90, ExifRotation.computeRotation(true));
        assertEquals(270, ExifRotation.computeRotation(false));
        SettingStore.getInstance().setRearImageOrientation(0);
        SettingStore.getInstance().setFrontImageOrientation(2);
        assertEquals(0, ExifRotation.computeRotation(true));
        assertEquals(180, ExifRotation.computeRotation(false));
    }
}
