/*
 * Fans download events out to every messenger in the choose-face activity's download list, which
 * MessengerRegistry adds to and removes from. Each forwarded callback walks the list in order and
 * passes the same thread id and download info to every entry. One service-side messenger can
 * therefore serve several listeners. Progress updates are the one event that is not forwarded.
 */
package com.renvozo.facemytest1;

import com.renvozo.library.net.DownloadClientMessenger;
import com.renvozo.library.net.DownloadInfo;

import java.util.Iterator;

class DownloadMessageForwarder extends DownloadClientMessenger {
    final ChooseFaceActivity activity;

    DownloadMessageForwarder(ChooseFaceActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Entries are cast to DownloadClientMessenger. MessengerRegistry.addMessenger only adds
     * non-null messengers of that type.
     */
    public void onDownloadCanceled(int threadId, DownloadInfo contextInfo) {
        Iterator iterator = activity.downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadClientMessenger messenger = (DownloadClientMessenger) iterator.next();
            messenger.onDownloadCanceled(threadId, contextInfo);
        }
    }

    /**
     * Same fan-out as for cancellation, applied to the continue event.
     */
    public void onDownloadContinue(int threadId, DownloadInfo contextInfo) {
        Iterator iterator = activity.downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadClientMessenger messenger = (DownloadClientMessenger) iterator.next();
            messenger.onDownloadContinue(threadId, contextInfo);
        }
    }

    public void onDownloadFailed(int threadId, DownloadInfo contextInfo) {
        Iterator iterator = activity.downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadClientMessenger messenger = (DownloadClientMessenger) iterator.next();
            messenger.onDownloadFailed(threadId, contextInfo);
        }
    }

    /**
     * Left empty, so listeners in the list get no progress updates through this forwarder.
     */
    public void onDownloadProgressUpdate(int threadId, DownloadInfo contextInfo) {
    }

    public void onDownloadStart(int threadId, DownloadInfo contextInfo) {
        Iterator iterator = activity.downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadClientMessenger messenger = (DownloadClientMessenger) iterator.next();
            messenger.onDownloadStart(threadId, contextInfo);
        }
    }

    public void onDownloadSucceed(int threadId, DownloadInfo contextInfo) {
        Iterator iterator = activity.downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadClientMessenger messenger = (DownloadClientMessenger) iterator.next();
            messenger.onDownloadSucceed(threadId, contextInfo);
        }
    }
}
