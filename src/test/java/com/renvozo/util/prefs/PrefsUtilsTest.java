package com.renvozo.util.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvozo.util.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PrefsUtilsTest {
    @Test
    public void namedFileAndDefaultFileAreKeptApart() {
        PrefsUtils.putString("ShareData", "select_album", "album 2");
        PrefsUtils.putInt("unzipmaterialresult", 1);

        assertEquals("album 2", PrefsUtils.getString("ShareData", "select_album", ""));
        assertNull(PrefsUtils.getString("select_album", null));
        assertEquals(-2, BaseApplication.getInstance().getSharedPreferences("ShareData", 0)
                .getInt("unzipmaterialresult", -2));
        assertEquals(1, PrefsUtils.getInt("unzipmaterialresult", -2));
    }
}
