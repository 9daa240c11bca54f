/*
 * Cancels the popup's HTTP download on a separate thread, then sets its downloadId to -1, which
 * makes MaterialDownloadTask discard its result.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.library.net.HttpUtil;

class CancelDownloadThread extends Thread
{
    final MaterialDetailPopup popup;

    CancelDownloadThread(MaterialDetailPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void run()
    {
        HttpUtil.cancelDownload(popup.downloadId);
        popup.downloadId = -1;
    }
}
