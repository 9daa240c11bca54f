package com.renvozo.util.app;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen size in pixels, read from an activity's display by init (until then, from the application). */
public class ScreenUtil {
    private static DisplayMetrics metrics;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        metrics = dm;
    }

    private static DisplayMetrics metrics() {
        return metrics != null ? metrics : BaseApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
