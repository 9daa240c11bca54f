package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.util.log.Logger;

/**
 * Writes the latest progress to the database and broadcasts it, at most once per 500 ms window.
 */
class DelayedUpdateRunnable implements Runnable
{
    final DownloadTaskRunnable task;

    DelayedUpdateRunnable(DownloadTaskRunnable task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        synchronized (task.service.downloadIds)
        {
            // Skips material ids of 0 or below and removed tasks, so a cancelled download's progress
            // is not written after its record was deleted.
            if (task.materialId <= 0 || task.service.downloadIds.get(task.materialId, -1) < 0)
            { // 任务已被移除时不刷新
                return;
            }
        }
        Logger.log("gwtest", task.material.getMaterialId() + " Runnable " + task.material.getProgress());
        if (task.material != null)
        {
            MaterialsThemeDao.updateProgress(task.material.getMaterialId(),
                    task.material.getProgress());
            task.service.broadcastMaterial(task.material);
        }
        // Restarts the window that MaterialUpdateCallback measures from.
        task.startTime = System.currentTimeMillis();
    }
}
