package com.renvozo.util.net;

/** Upload progress of a NetClient or FileUploader request. */
public interface ProgressListener {
    /** @param percent 0..100 of the request body sent */
    void onProgress(long percent);
}
