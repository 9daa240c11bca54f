/*
 * Merges progress reports of a service download so that the task's update runnable, which stores
 * and broadcasts progress, runs at most about once per 500 ms.
 */
package com.renvozo.facemytest1.MaterialsCenter;

class MaterialUpdateCallback implements MaterialUpdateListener
{
    final DownloadTaskRunnable task;

    MaterialUpdateCallback(DownloadTaskRunnable task)
    {
        this.task = task;
    }

    @Override
    public void onMaterialUpdate(MaterialInfo material)
    {
        task.material = material;
        // Example: if the last run was at 1000 and a report arrives at 1200, time is 300, so the
        // update runs at 1500.
        long time = 500 - (System.currentTimeMillis() - task.startTime);
        task.handler.removeCallbacks(task.updateRunnable);
        if (time <= 0)
        {
            task.handler.post(task.updateRunnable);
        } else
        {
            task.handler.postDelayed(task.updateRunnable, time);
        }
    }
}
