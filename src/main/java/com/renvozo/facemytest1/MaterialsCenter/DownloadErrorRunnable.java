/*
 * Shows the download-error toast text from the service's resources; ServiceDownloadCallback posts
 * it one second after the last error.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.facemytest1.R;
import com.renvozo.widget.ToastView;

class DownloadErrorRunnable implements Runnable
{
    final MaterialDownloadService service;

    DownloadErrorRunnable(MaterialDownloadService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        ToastView.show(service.getResources().getString(R.string.material_toast_download_error));
    }
}
