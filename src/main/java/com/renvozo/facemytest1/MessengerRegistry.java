/*
 * Gives other components access to the choose-face activity's download listener list and its
 * service binding. Added messengers receive the events DownloadMessageForwarder fans out; removed
 * ones stop receiving them.
 */
package com.renvozo.facemytest1;

import com.renvozo.library.net.DownloadClientMessenger;

class MessengerRegistry implements MessengerCallback {
    final ChooseFaceActivity activity;

    MessengerRegistry(ChooseFaceActivity activity) {
        this.activity = activity;
    }

    public void addMessenger(DownloadClientMessenger onDownload) {
        // Null is dropped here, so the forwarder never calls a null entry added through this
        // method.
        if (onDownload != null) activity.downloadList.add(onDownload);
    }

    public boolean bindDownloadService() {
        return activity.bindDownloadService();
    }

    public void removeMessenger(DownloadClientMessenger onDownload) {
        activity.downloadList.remove(onDownload);
    }
}
