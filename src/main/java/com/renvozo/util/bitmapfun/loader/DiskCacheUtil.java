package com.renvozo.util.bitmapfun.loader;

import android.content.Context;

import java.io.File;

public class DiskCacheUtil {
    /**
     * The app's image cache directory (under the external cache dir, else the internal one),
     * created if absent; null if it cannot be made.
     */
    public static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        dir.mkdirs();
        return dir.isDirectory() ? dir : null;
    }
}
