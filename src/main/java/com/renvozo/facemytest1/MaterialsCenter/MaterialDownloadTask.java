/*
 * Downloads the file at one URL for a MaterialDetailPopup through MaterialsLoader and updates the
 * popup's progress ring and image from the outcome. downloadFile resets popup.downloadId;
 * TaskHttpCallback fills it on connect, and CancelDownloadThread sets it back to -1. A cancelled
 * task or a reset id turns the result into null, which handleResult ignores. A result code of 0
 * makes the popup reload its content from the cache without starting another download, while any
 * other code shows the network-error image.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.text.TextUtils;
import android.view.View;

import com.renvozo.album.task.BaseAsyncTask;
import com.renvozo.facemytest1.R;
import com.renvozo.library.net.core.ResultMessage;
import com.renvozo.util.log.Logger;

class MaterialDownloadTask extends BaseAsyncTask<String, Integer, ResultMessage>
{
    final MaterialDetailPopup popup;

    MaterialDownloadTask(MaterialDetailPopup popup)
    {
        this.popup = popup;
    }

    @Override
    protected ResultMessage downloadFile(String... params)
    {
        ResultMessage result = null;
        if (params.length > 0 && !TextUtils.isEmpty(params[0]))
        {
            // The id is reset first, so the check below sees only the id set by this download's
            // own connection.
            popup.downloadId = -1;
            result = MaterialsLoader.downloadMaterial(params[0], new TaskHttpCallback(this));
            Logger.log("gwtest", "resultMessage:" + (result == null ? null : result.getResult()));
            if (isCancelled() || popup.downloadId < 0)
            { // 已取消
                result = null;
            }
        }

        return result;
    }

    @Override
    protected void handleResult(ResultMessage result)
    {
        if (!isCancelled())
        {
            if (result != null)
            {
                if (result.getResult() == 0)
                {
                    // Passing false stops refreshContent from starting another download if the new
                    // file still cannot be decoded.
                    popup.refreshContent(false);
                } else
                {
                    if (popup.posterView != null)
                    {
                        popup.posterView.setImageResource(R.drawable.material_bg_network_error);
                    }
                    if (popup.progressView != null)
                    {
                        popup.progressView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void updateProgress(Integer... params)
    {
        if (!isCancelled())
        {
            Logger.log("gwtest", "percent:" + params[0]);
            if (popup.progressView != null)
            {
                popup.progressView.setProgress(params[0]);
            }
        }
    }
}
