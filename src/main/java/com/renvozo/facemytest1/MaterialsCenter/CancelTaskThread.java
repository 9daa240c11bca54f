/*
 * Cancels one HTTP download, by the id given at construction, on a separate thread once started.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.library.net.HttpUtil;

class CancelTaskThread extends Thread
{
    final MaterialDownloadService service;
    final int downloadId;

    CancelTaskThread(MaterialDownloadService service, int downloadId)
    {
        this.service = service;
        this.downloadId = downloadId;
    }

    @Override
    public void run()
    {
        HttpUtil.cancelDownload(downloadId);
    }
}
