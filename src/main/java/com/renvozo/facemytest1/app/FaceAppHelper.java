/*
 * Static helpers used across the app: launching the camera screen, following Weibo accounts
 * through ShareHelper, locating the downloaded APK, clearing web cookies and the session, and
 * managing bundled material and sticker history files. The follow helpers report the outcome
 * either as toasts posted to the UI thread or as a boolean. They run the supplied ActionCallback
 * when the reply matches the login-expired text. Material unpacking is driven by the
 * unzipmaterialresult preference that UnzipMaterialThread writes.
 */
package com.renvozo.facemytest1.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.MakeFaceActivity;
import com.renvozo.facemytest1.NotSupportCameraActivity;
import com.renvozo.facemytest1.utils.DeviceUtils;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.share.ActionCallback;
import com.renvozo.facemytest1.utils.share.ShareHelper;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;

import java.io.File;

public class FaceAppHelper {

    public static void launchActivity(Context context, int requestFrom, String zhifubaoTranstion) {
        Intent intent;
        // One device model goes to NotSupportCameraActivity instead of the camera screen, but it
        // still gets the transaction and origin extras below.
        if(DeviceUtils.isGt5830iModel()) {
            intent = new Intent(context, NotSupportCameraActivity.class);
        } else {
            intent = new Intent(context, MakeFaceActivity.class);
            // The first camera launch clears the first-run flag and adds CAMERA_CORRECT; each
            // later launch sets KEY_NEED_DISPLAY_ANIM in preferences instead.
            if(SettingStore.getInstance().isFirstRunCamera()) {
                SettingStore.getInstance().setFirstRunCamera(false);
                intent.putExtra("CAMERA_CORRECT", true);
            } else {
                PrefsUtils.putBoolean("KEY_NEED_DISPLAY_ANIM", true);
            }
        }
        // A non-empty transaction string also adds FLAG_ACTIVITY_NEW_TASK, which Android requires
        // when starting an activity from a non-activity context.
        if (!TextUtils.isEmpty(zhifubaoTranstion)) {
            intent.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTranstion);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("EXTRA_FROM", requestFrom);
        context.startActivity(intent);
    }

    /**
     * Follows the account only if it is not already followed. Toasts go through runOnUiThread, so
     * the method can run on a worker thread. Replies other than "success" or the login-expired
     * text show nothing, and exceptions are only logged.
     */
    public static void followAuthoritativeBlog(AppBaseFragmentActivity activity, String sinaFriendShareToken, String sinaUid, ActionCallback authorization) {
        try {
            boolean hasFollowed = ShareHelper.isFollowingOfficialAccount(sinaFriendShareToken, sinaUid);
            Log.d("AppProThing", "from internet hasFollowed:" + hasFollowed);
            if(hasFollowed) {
                activity.runOnUiThread(new FollowedToastTask());
            } else {
                String result = ShareHelper.followOfficialAccount(sinaFriendShareToken);
                if(result != null && result.equals("success")) {
                    activity.runOnUiThread(new FollowSuccessToastTask());
                } else if(result != null && result.equals("分享失败，请重新登录")) {
                    activity.runOnUiThread(new AuthExpiredToastTask(authorization));
                } 
            }
        } catch (Exception e) {
            Log.e("AppProThing", "followAuthoritativeBlog error:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static boolean isSupported() {
        return true;
    }
    
    /**
     * Calling getDownloadPath creates the .download directory as a side effect, even when this
     * returns false.
     */
    public static boolean isApkDownloaded() {
        File f = new File(getDownloadPath());
        return f.exists() && f.isFile();
    }
    
    /**
     * Returns true when already following or when the follow reply is "success". On the
     * login-expired reply it runs the callback on the calling thread and returns false, as it also
     * does for any other reply or an exception.
     */
    public static boolean followBlog(String sinaFriendShareToken, String sinaUid, String blogNickName, ActionCallback authorization) {
        try {
            boolean hasFollowed = ShareHelper.isFollowingWeiboUser(sinaFriendShareToken, sinaUid, blogNickName);
            Log.d("AppProThing", "from internet hasFollowed:" + hasFollowed);
            if(hasFollowed) {
                return true;
            } else {
                String result = ShareHelper.followWeiboUser(sinaFriendShareToken, blogNickName);
                if(result != null && result.equals("success")) {
                    return true;
                } else if(result != null && result.equals("分享失败，请重新登录")) {
                    authorization.perform();
                } 
            }
        } catch (Exception e) {
            Log.e("AppProThing", "followAuthoritativeBlog error:" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
    
    public static String getDownloadPath() {
        String downloadPath = AppConfig.rootDir + "/.download";
        File downloadDir = new File(downloadPath);
        if(!downloadDir.exists()) {
        	downloadDir.mkdirs();
        }
        return downloadPath + "/myxjlock.apk";
    }
    
    public static boolean isKoudaiShown() {
        return PrefsUtils.getBoolean("key_show_koudai", false);
    }

    /**
     * Only sends the ACTION_FINISH_ACTIVTIY broadcast; any closing is left to receivers registered
     * for that action.
     */
    public static void finishActivities() {
        Application app = FaceFactoryApplication.getApplication();
        Intent intent = new Intent("ACTION_FINISH_ACTIVTIY");
        app.sendBroadcast(intent);
    }
    
    /**
     * Creates the CookieSyncManager instance before removing all WebView cookies through
     * CookieManager, then clears the stored Weibo session.
     */
    public static void clearCookies() {
        CookieSyncManager.createInstance(BaseApplication.getApplication());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        WeiboAuthPrefs.clearSession(BaseApplication.getApplication());
    }
    
    public static void unzipMaterialsIfNeeded() {
        // -2 is the default before the thread has ever stored a result; the thread stores 1 on
        // success and -1 on failure. Any value but 1, or a missing sticker, starts a new unpack.
        int materialStatus = PrefsUtils.getInt("unzipmaterialresult", -2);
        LogUtil.log("AppProThing", "check zip state unzipMaterialResult="+materialStatus);
        if(materialStatus != 1 || MaterialManager.isStickerMissing()) {
            LogUtil.log("unzip", "run unzipMaterialZip");
            UnzipMaterialThread unzip = new UnzipMaterialThread();
            unzip.start();
        }
    }

    public static void deleteTempFiles() {
        // Sticker history files are removed only when the setting store reports an empty history.
        if(SettingStore.getInstance().isStickerHistoryEmpty()) {
            File stickerHistoryDir = new File(AppConfig.historyStickerDir);
            if(stickerHistoryDir != null && stickerHistoryDir.exists()) {
                FileUtils.deleteFileRecursive(stickerHistoryDir);
            }
        }
    }
}
