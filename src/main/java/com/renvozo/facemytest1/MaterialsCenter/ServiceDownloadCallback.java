/*
 * Handles the HTTP events of one material download run by MaterialDownloadService, and changes the
 * service's shared downloadIds map only while holding that map's lock. Each progress percent is
 * set on the shared material record and then passed to the listener. A cancel deletes the stored
 * record, broadcasts, and removes the material id, which DownloadTaskRunnable and
 * DelayedUpdateRunnable check so they skip removed tasks. An error schedules a single error toast.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.library.net.HttpUtil;
import com.renvozo.util.log.Logger;

class ServiceDownloadCallback extends HttpUtil.HttpHandlerCallBack
{
    final MaterialDownloadService service;
    final int materialId;
    final MaterialInfo material;
    final MaterialUpdateListener listener;

    ServiceDownloadCallback(MaterialDownloadService service, int materialId, MaterialInfo material,
            MaterialUpdateListener listener)
    {
        this.service = service;
        this.materialId = materialId;
        this.material = material;
        this.listener = listener;
    }

    @Override
    public void onConnected(int downloadId)
    {
        Logger.log(MaterialDownloadService.TAG, materialId + ":onConnected:" + downloadId);
        super.onConnected(downloadId);
        synchronized (service.downloadIds)
        {
            // With this entry, downloadIds returns a non-negative id for the material, which
            // DownloadTaskRunnable and DelayedUpdateRunnable treat as a live task.
            service.downloadIds.put(materialId, downloadId);
        }
    }

    @Override
    public void onProcessError(int httpId, int error, Exception e)
    {
        super.onProcessError(httpId, error, e);
        Logger.log(MaterialDownloadService.TAG, materialId + ":errorCode:" + error);
        // Removing before posting means a burst of errors leads to one toast, 1 s after the last
        // one.
        service.handler.removeCallbacks(service.errorToastRunnable);
        service.handler.postDelayed(service.errorToastRunnable, 1000);
    }

    @Override
    public void onProcessUpdate(int httpId, int percent)
    {
        super.onProcessUpdate(httpId, percent);
        // The same MaterialInfo is changed in place, so the listener gets one object each time,
        // carrying the newest percent.
        material.setProgress(percent);
        if (listener != null)
        {
            listener.onMaterialUpdate(material);
        }
    }

    @Override
    public void onProcessCancel(int httpId)
    {
        Logger.log(MaterialDownloadService.TAG, materialId + ":onProcessCancel");
        super.onProcessCancel(httpId);
        // 删除数据库记录
        MaterialsThemeDao.deleteMaterial(material);
        service.broadcastUpdateAll();
        synchronized (service.downloadIds)
        {
            // Once the id is gone, a later DelayedUpdateRunnable returns early instead of writing
            // progress for the deleted record.
            service.downloadIds.delete(materialId);
        }
    }

    @Override
    public void onHTTPStatus(int httpId, int code)
    {
        super.onHTTPStatus(httpId, code);
        // 处理续传出现的情况
        Logger.log("gwtest", httpId + " onHTTPStatus:" + code);
        switch (code)
        {
            // 416 is the HTTP Range Not Satisfiable status; the stored record is deleted when it
            // comes back for this download.
            case 416:
                MaterialsThemeDao.deleteMaterial(material);
                break;
            default:
                break;
        }
    }
}
