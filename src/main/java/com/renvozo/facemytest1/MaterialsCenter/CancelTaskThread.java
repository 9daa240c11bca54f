package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.library.net.HttpUtil;

/**
 * Calls HttpUtil.cancelDownload with the given id off the calling thread.
 */
class CancelTaskThread extends Thread
{
    final MaterialDownloadService service;
    final int taskId;

    CancelTaskThread(MaterialDownloadService service, int taskId)
    {
        this.service = service;
        this.taskId = taskId;
    }

    @Override
    public void run()
    {
        HttpUtil.cancelDownload(taskId);
    }
}
