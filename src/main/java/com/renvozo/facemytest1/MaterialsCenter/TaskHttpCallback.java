/*
 * Links one popup MaterialDownloadTask to the HTTP layer: the connection id is stored on the popup
 * for cancelDownload, and each percent goes to publishProgress, which feeds updateProgress.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.library.net.HttpUtil;

class TaskHttpCallback extends HttpUtil.HttpHandlerCallBack
{

    final MaterialDownloadTask task;

    TaskHttpCallback(MaterialDownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void onConnected(int downloadId)
    {
        super.onConnected(downloadId);
        task.popup.downloadId = downloadId;
    }

    @Override
    public void onProcessUpdate(int httpId, int percent)
    {
        super.onProcessUpdate(httpId, percent);
        task.publishProgress(new Integer[]{percent});
    }
}
