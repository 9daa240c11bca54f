/*
 * Turns DiskCacheUtil's cache directory into an absolute path string, passing null through when
 * there is no directory.
 */
package com.renvozo.facemytest1.bitmapfun.util;

import android.content.Context;

import com.renvozo.util.bitmapfun.loader.DiskCacheUtil;

import java.io.File;

public class DirManager {
    /** Path of the app's cache directory (DiskCacheUtil's); null if it cannot be made. */
    public static String getCacheDirPath(Context context) {
        File dir = DiskCacheUtil.getCacheDir(context);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
