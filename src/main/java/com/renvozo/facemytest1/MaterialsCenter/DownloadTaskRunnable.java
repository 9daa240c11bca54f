package com.renvozo.facemytest1.MaterialsCenter;

import android.os.Handler;

import com.renvozo.util.log.Logger;

/**
 * One queued service download. It runs only if its material id still maps to an HTTP id, and the task
 * that finishes last stops the service.
 */
class DownloadTaskRunnable implements Runnable
{
    final MaterialDownloadService service;
    public MaterialInfo material;
    long startTime;
    Runnable updateRunnable;
    Handler handler;
    int materialId;

    public DownloadTaskRunnable(MaterialDownloadService service, int materialId)
    {
        this.service = service;
        updateRunnable = new DelayedUpdateRunnable(this);
        // A Handler built this way binds to the looper of the constructing thread, and progress
        // updates are posted there.
        handler = new Handler();
        this.materialId = materialId;
    }

    @Override
    public void run()
    {
        int downloadId;
        synchronized (service.downloadIds)
        {
            downloadId = service.downloadIds.get(materialId, -1);
        }
        // A missing entry reads as -1 and means the task was removed before it started.
        if (downloadId < 0)
        {
            Logger.log(MaterialDownloadService.TAG, materialId + ":task is alway remove,return");
        } else
        {
            service.downloadMaterial(materialId, new MaterialUpdateCallback(this));
            Logger.log(MaterialDownloadService.TAG, materialId + ": end Download");
            synchronized (service.downloadIds)
            {
                // Checked under the lock, so the service stops only when no material ids remain.
                if (service.downloadIds.size() <= 0)
                {
                    Logger.log(MaterialDownloadService.TAG, "stop service");
                    service.stopSelf();
                }
            }
        }
    }
}
