/*
 * Checks the launch type in element 0 of AppInfoUtil.getSystemInfo: 1 on the first call, 0 on
 * repeated calls, and 2 once after the last-seen versionCode stored through PrefsUtils drops below
 * the installed one. Every call updates that stored value, so the order of the calls matters.
 */
package com.renvozo.util.app;

import static org.junit.Assert.assertEquals;

import com.renvozo.util.prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppInfoUtilTest {
    @Test
    public void launchTypeTellsFirstInstallThenUpgradeOtherwiseZero() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        assertEquals(1, AppInfoUtil.getSystemInfo(app)[0]);
        // The first call stored the current versionCode, so this call sees no change.
        assertEquals(0, AppInfoUtil.getSystemInfo(app)[0]);
        // The versionCode seen last is older than the installed one (1): an upgrade, once.
        PrefsUtils.putInt("app_info_last_version_code", 0);
        assertEquals(2, AppInfoUtil.getSystemInfo(app)[0]);
        assertEquals(0, AppInfoUtil.getSystemInfo(app)[0]);
    }
}
