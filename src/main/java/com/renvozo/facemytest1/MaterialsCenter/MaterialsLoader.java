/*
 * Finds a recommended material to offer the user and downloads material files into the app's
 * cache. fetchRecommendedMaterial first refreshes the local theme catalog from a JSON feed when
 * the catalog is stale. It then returns null if the recommended material's file is already
 * present. Otherwise it makes sure the cover image is in the disk cache and returns the info with
 * its local path set. The other methods are small entry points: a direct file download, a
 * wait-dialog task, starting the download service, cancelling the list request on a new thread,
 * and an unconditional catalog refresh. Network state comes from NetTools.checkNetConnection, and
 * the feed choice from the isTestUrl flag.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.ad.iconad.NetTools;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.library.net.HttpFactory;
import com.renvozo.library.net.HttpUtil.HttpHandlerCallBack;
import com.renvozo.library.net.core.ResultMessage;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.bitmapfun.loader.DiskCacheUtil;
import com.renvozo.util.log.Logger;
import com.renvozo.util.net.HttpHelper;

import java.io.File;

public class MaterialsLoader {
    static boolean detailRequestCancelled = false;

    /**
     * Returns null in any of these cases: the catalog is stale and the device is offline or the
     * save fails; no recommended theme exists; its material file is already on disk; the cache
     * directory is missing; or the cover cannot be obtained. Otherwise it returns the info, with
     * localPath pointing at the cached cover file.
     */
    public static MaterialInfo fetchRecommendedMaterial(Context context,
            boolean isTestUrl) {
        // only connection types 1 and -5 count as online
        int ret = NetTools.checkNetConnection(context);

        // Staleness is checked before connectivity, so a fresh catalog is still used while
        // offline. Only a stale catalog combined with no network ends the call here.
        boolean needToDownloadData = MaterialsThemeDao.isRecommendStale();
        if (needToDownloadData) {
            if (ret == 1 || ret == -5) {
                String url = null;
                if (isTestUrl) {
                    url = "http://expression.test.example/json/materials_android_test.json";
                } else {
                    url = "http://expression.example/json/materials_android.json";
                }
                // A null response leaves status false, and so does a failed save. Either way the
                // method returns null rather than falling back to the old catalog.
                String themeTmp = HttpHelper.getInstance().request(url, null, null);
                boolean status = false;
                if (themeTmp != null) {
                    status = MaterialsThemeDao.saveFromJson(themeTmp);
                    Logger.print("gwtest", "getRecommend updateThemesData status:" + status);
                }
                if (!status) {
                    return null;
                }
            } else {
                Logger.print("gwtest", "getRecommend no network");
                return null;
            }
        }

        // Reads from the local store, which the step above may just have refreshed.
        MaterialInfo info = MaterialsThemeDao.findRecommendedTheme();
        if (info == null) {
            return null;
        }

        String savePath = AppConfig.materialDir;
        boolean hasPath = FileUtils.mkdirsIfAbsent(savePath);
        Logger.print("gwtest", "getRecommend hasPath:" + hasPath);
        // If materialDir cannot be created, the downloaded check is skipped and the method goes
        // straight on to the cover.
        if (hasPath) {
            // 检查缓存, 如果缓存存在表明该素材已经下载完成, 无需进行操作直接返回.
            if (info.isDownloaded()) {
                // The material file on disk is named from the checksum, not from the download URL.
                // So this check finds it only if the download used the same naming.
                String fileName4Check = FileUtils.getFileNameWithQuery(info
                        .getChecksum());
                if (!TextUtils.isEmpty(fileName4Check)) {
                    File saveFile4Check = new File(savePath, fileName4Check);
                    // An existing file means there is nothing left to recommend. A database entry
                    // marked downloaded whose file is gone has its status reset to -1, and the
                    // cover step then runs.
                    if (saveFile4Check.exists()) {
                        return null;
                    } else {
                        // 如果数据库中是下载完成，而文件却不存在，就要重新下载
                        MaterialsThemeDao.updateStatus(info, -1);
                    }
                }
            }
        }

        // Covers go into the bitmap disk cache, a directory separate from materialDir.
        File dir = DiskCacheUtil.getCacheDir(BaseApplication.getApplication());
        if (dir == null) {
            return null;
        }
        hasPath = FileUtils.mkdirsIfAbsent(dir.getAbsolutePath());
        if (hasPath) {
            // The same derived name is used both to find a cached cover and to save a new one. A
            // repeat call with the same cover URL therefore hits the cache.
            String fileName = FileUtils.getFileNameWithQuery(info
                    .getCoverUrl());
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(dir, fileName);
                Logger.print("gwtest", "saveFile.exists():" + file.exists());
                if (file.exists()) {
                    info.setLocalPath(file.getAbsolutePath());
                    return info;
                } else {
                    // Reuses the connection state read at the start of the call; it is not read
                    // again before the download.
                    if (ret == 1 || ret == -5) {
                        ResultMessage message = HttpFactory.getHttpGetUtil().syncDownloadFile(
                                context, info.getCoverUrl(),
                                file.getAbsolutePath(), null);
                        Logger.print("gwtest",
                                "resultMessage.getResult():"
                                        + message.getResult());

                        // Result 0 is taken as success. The file's existence is still checked
                        // before the info is returned.
                        if (message.getResult() == 0) {
                            Logger.print("gwtest", "saveFile.exists():" + file.exists());
                            if (file.exists()) {
                                info.setLocalPath(file.getAbsolutePath());
                                return info;
                            }
                        }
                    } else {
                        Logger.print("gwtest", "getRecommend no network");
                        return null;
                    }
                }
            }
        }

        // Reached when the cache directory can't be created, the cover name is empty, or the
        // download did not produce a file.
        return null;
    }

    /**
     * Downloads url synchronously into the disk cache under a name derived from the URL, passing
     * callBack through to the download call. It returns null when the URL or derived name is
     * empty, or when the cache directory is null or not a directory. Unlike
     * fetchRecommendedMaterial, it neither creates the directory nor checks the network.
     */
    public static ResultMessage downloadMaterial(String url,
            HttpHandlerCallBack callBack) {
        ResultMessage result = null;
        if (!TextUtils.isEmpty(url)) {
            String fileName = FileUtils.getFileNameWithQuery(url);
            if (!TextUtils.isEmpty(fileName)) {
                File dir = DiskCacheUtil
                        .getCacheDir(BaseApplication.getApplication());
                if (dir != null && dir.isDirectory()) {
                    File file = new File(dir, fileName);
                    Logger.print("gwtest", "saveFile:" + file.getAbsolutePath());

                    result = HttpFactory.getHttpGetUtil().syncDownloadFile(
                            BaseApplication.getApplication(), url, file.getAbsolutePath(),
                            callBack);
                }
            }
        }

        return result;
    }

    /**
     * Builds a MaterialDetailTask with a waiting message, the info and the callback, and executes
     * it with a fresh ThemeCancelListener. The activity is passed in twice.
     */
    public static void showWaitDialog(Activity activity,
            final MaterialCallback callback, MaterialInfo info) {

        MaterialDetailTask dTask = new MaterialDetailTask(activity, true,
                "请稍后...", info, callback, activity);
        dTask.execute(new ThemeCancelListener());
    }

    /**
     * Does nothing when offline. Otherwise it starts MaterialDownloadService with the boolean
     * extra isCheckTasks set to true.
     */
    public static void startDownloadService(Context context) {
        int ret = NetTools.checkNetConnection(context);
        if (ret == 1 || ret == -5) {
            Intent service = new Intent(context,
                    MaterialDownloadService.class);
            service.putExtra("isCheckTasks", true);
            context.startService(service);
        }
    }
    
    /**
     * Returns at once; each call starts a new CancelListRequestThread.
     */
    public static void cancelListRequest(boolean isTestUrl){
        new CancelListRequestThread(isTestUrl).start();
    }
    
    /**
     * Always fetches the feed, whatever the catalog's staleness. The result is the save status:
     * false when offline, when the response is null, or when saving fails. The activity is used
     * only as the Context for the network check.
     */
    public static boolean hasNewMaterials(Activity activity, boolean isTestUrl){
        String url = null;
        if (isTestUrl) {
            url = "http://expression.test.example/json/materials_android_test.json";
        } else {
            url = "http://expression.example/json/materials_android.json";
        }
        
        int ret = NetTools.checkNetConnection(activity);
        
        boolean status = false;
        if (ret == 1 || ret == -5) {
            String themeTmp = HttpHelper.getInstance().request(url, null, null);
            if (themeTmp != null) {
                status = MaterialsThemeDao.saveFromJson(themeTmp);
            }
        }
        
        return status;
    }
}
