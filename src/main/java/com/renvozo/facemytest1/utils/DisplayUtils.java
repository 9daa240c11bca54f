/*
 * Caches the screen density once per process, so dp values can be turned into pixels without a
 * Context. init must run before dpToPx, because density is 0 until then and every conversion gives
 * 0.
 */
package com.renvozo.facemytest1.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private static float densityDpi = 0.0f;
    private static float density = 0;
    private static boolean initialized = false;

    public static float getDensityDpi() {
        return densityDpi;
    }

    /**
     * Converts dp to px.
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px rather than 4.
        return (int) (density * dp + 0.5f);
    }

    public static void init(Context context) {
        synchronized (DisplayUtils.class) {
            if (!initialized) {
                DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
                densityDpi = dm.densityDpi;

                // 160 dpi counts as density 1.0, so 240 dpi gives 1.5.
                density = getDensityDpi() / 160.0f;
                initialized = true;
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append(" dmDensityDpi:" + densityDpi);
        return sbuffer.toString();
    }
}
