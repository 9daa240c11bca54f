package com.renvozo.util.net;

import java.io.File;
import java.util.Map;

/** Multipart uploads through NetClient, cancelled by URL. */
public class FileUploader {
    private static final FileUploader instance = new FileUploader();

    public static FileUploader getInstance() {
        return instance;
    }

    /** Posts fields (may be null) and files as multipart; the response body, or null. */
    public String upload(String url, Map<String, ?> fields, Map<String, File> files, ProgressListener listener) {
        return NetClient.getInstance().postMultipart(url, fields, files, listener);
    }

    public void cancel(String url) {
        NetClient.getInstance().cancelRequest(url);
    }
}
