/*
 * Serializable value carried in event bundles: the url and save path are fixed at creation, and
 * the progress is set by DownloadService.
 */
package com.renvozo.library.net;

import java.io.Serializable;

/**
 * One download of DownloadService, as its clients see it.
 */
public class DownloadInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String savePath;
    /**
     * Package-private, so only code in this package, DownloadService, writes it.
     */
    int progress;

    DownloadInfo(String url, String savePath)
    {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl()
    {
        return url;
    }

    public String getSavePath()
    {
        return savePath;
    }

    /** 0..100 */
    public int getProgress()
    {
        return progress;
    }
}
