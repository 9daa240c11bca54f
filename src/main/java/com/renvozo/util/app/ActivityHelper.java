package com.renvozo.util.app;

import android.app.Activity;

/** Start-up settings taken from the first screens (HomeActivity, MainActivity). */
public class ActivityHelper {
    public static void init(Activity activity) {
        ScreenUtil.init(activity);
    }
}
