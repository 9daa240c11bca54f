/*
 * Holds the app's storage paths, a few build-resource flags and the installed package version. Its
 * single instance comes from getInstance and is built lazily by InstanceHolder. The constructor
 * creates the hidden emotion, sticker-history and material directories, then records whether
 * ConfigForTest.xml exists at the storage root. That flag is static and set only by the
 * constructor, so isTestConfigPresent reports false until getInstance has been called once.
 */
package com.renvozo.facemytest1.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.prefs.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AppConfig {
    
    /**
     * Paths are fixed when the class loads. Since tempDir ends with a slash, materialDir becomes
     * rootDir + "/.temp/material".
     */
    public static String rootDir = Environment.getExternalStorageDirectory() + "/FaceFactory";
    public static String hiddenEmotionDir = rootDir + "/.动态表情";
    public static String emotionDir = rootDir + "/动态表情";
    public static String historyStickerDir = rootDir + "/.history/sticker";
    public static String tempDir = rootDir + "/.temp/";
    public static String materialDir = tempDir + "material";
    /**
     * Default-preferences key of the server's answer to the last update check (PushManager).
     */
    public static final String UPDATE_INFO_KEY = "push_update_info";
    private static boolean configExists = false;
    
    private int versionCode = 0;
    private String versionName = null;
    
    AppConfig() {
        init();
    }
    
    public static AppConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    public static boolean isTestConfigPresent(Resources resources) {
        return configExists;
    }

    public static String getChannelId(Resources resources) {
        return resources.getString(R.string.channel_id);
    }

    /**
     * Returns false instead of throwing when the is_needed_check_update resource cannot be found.
     */
    public static boolean isNeedCheckUpdate(Resources resources) {
        boolean ret = false;
        try{
            ret = resources.getBoolean(R.bool.is_needed_check_update);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The newest version the app's server named at the last update check, or null before any.
     */
    public static JSONObject getUpdateInfo(Resources resources) {
        // Stored text that does not parse as a JSON object yields null instead of an exception.
        try {
            return new JSONObject(PrefsUtils.getString(UPDATE_INFO_KEY, ""));
        } catch (JSONException e) {
            return null;
        }
    }

    private void init() {
        createDirs();
        checkConfigFile();
    }

    /**
     * Same fallback as isNeedCheckUpdate: a missing is_needed_homepage_ad resource gives false.
     */
    public static boolean isNeedHomepageAd(Resources resources) {
        boolean ret = false;
        try{
            ret = resources.getBoolean(R.bool.is_needed_homepage_ad);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
        return ret;
    }

    private void checkConfigFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/ConfigForTest.xml");
        if (file.exists()){
            configExists = true;
        }
    }

    private void createDirs() {
        FileUtils.mkdirsIfAbsent(hiddenEmotionDir);
        FileUtils.mkdirsIfAbsent(historyStickerDir);
        FileUtils.mkdirsIfAbsent(materialDir);
    }

    /**
     * Reads the version code and name of this app's own package; if the lookup fails, the fields
     * keep 0 and null. FaceFactoryApplication.onCreate calls it.
     */
    public void loadPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = new String(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
