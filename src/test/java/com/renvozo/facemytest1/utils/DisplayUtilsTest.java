package com.renvozo.facemytest1.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {
    @Test
    @Config(qualifiers = "hdpi", application = Application.class)
    public void dpToPxRoundsAtTheScreenDensity() {
        ReflectionHelpers.setStaticField(DisplayUtils.class, "initialized", false); // set once per JVM
        DisplayUtils.init(RuntimeEnvironment.getApplication());

        assertEquals(17, DisplayUtils.dpToPx(11));
    }
}
