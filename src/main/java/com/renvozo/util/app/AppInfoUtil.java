package com.renvozo.util.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;

/** Install state, device capacity, installed packages and launcher shortcuts. */
public class AppInfoUtil {
    private static final String TAG = "AppInfoUtil";
    private static final String KEY_VERSION_CODE = "app_info_last_version_code";
    private static final Uri LAUNCHER_FAVORITES =
            Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

    /**
     * [0]: 1 on the first start after install, 2 on the first start after an upgrade, else 0
     * (the versionCode seen last is kept in prefs); [1]: the heap size in MB the device gives an
     * app, below 120 on low-end devices.
     */
    public static int[] getSystemInfo(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logException(e);
        }
        int lastCode = PrefsUtils.getInt(KEY_VERSION_CODE, -1);
        int launchType = 0;
        if (lastCode == -1) {
            launchType = 1;
        } else if (lastCode < versionCode) {
            launchType = 2;
        }
        if (lastCode != versionCode) {
            PrefsUtils.putInt(KEY_VERSION_CODE, versionCode);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return new int[] { launchType, am.getMemoryClass() };
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True unless the launcher already holds a shortcut titled appName. */
    public static boolean needCreateShortcut(Context context, String appName) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(LAUNCHER_FAVORITES, new String[] { "title" },
                    "title=?", new String[] { appName }, null);
            return cursor == null || cursor.getCount() == 0;
        } catch (Exception e) {
            LogUtil.error(TAG, "launcher favorites not readable: " + e);
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Asks the launcher for a home-screen shortcut that starts the given activity. */
    public static void createShortcut(Class<?> activityClass, String className, int nameRes, int iconRes) {
        Context context = BaseApplication.getInstance();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(context, className);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        context.sendBroadcast(shortcut);
    }
}
