/*
 * Turns the service's Messenger events back into method calls. The service sends each event with
 * its code in what, the session id in arg1 and a DownloadInfo copy in the data bundle.
 * ClientHandler unpacks these on the main thread and calls the matching hook; the hooks are empty,
 * so a subclass overrides the ones it needs.
 */
package com.renvozo.library.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Client end of DownloadService: receives its events on the main thread and calls the matching
 * method with the download's thread id (its HttpUtil id, which cancelDownload takes).
 */
public class DownloadClientMessenger
{
    /**
     * Created once with the object and kept, so registering and unregistering pass the same
     * Messenger, and the service can match it on removal.
     */
    private final Messenger messenger = new Messenger(new ClientHandler(this));

    public Messenger getMessenger()
    {
        return messenger;
    }

    /**
     * Hooks do nothing by default. A download's first event is onDownloadStart or
     * onDownloadContinue, depending on whether bytes were already stored.
     */
    public void onDownloadStart(int threadId, DownloadInfo contextInfo)
    {
    }

    public void onDownloadProgressUpdate(int threadId, DownloadInfo contextInfo)
    {
    }

    /** A download that goes on from the bytes a former one left. */
    public void onDownloadContinue(int threadId, DownloadInfo contextInfo)
    {
    }

    public void onDownloadSucceed(int threadId, DownloadInfo contextInfo)
    {
    }

    public void onDownloadFailed(int threadId, DownloadInfo contextInfo)
    {
    }

    public void onDownloadCanceled(int threadId, DownloadInfo contextInfo)
    {
    }

    private static class ClientHandler extends Handler
    {
        private final DownloadClientMessenger client;

        ClientHandler(DownloadClientMessenger client)
        {
            // Bound to the main looper whatever thread builds the client, so the hooks always run
            // on the main thread.
            super(Looper.getMainLooper());
            this.client = client;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Read before dispatch; it is null when the message carries no entry under KEY_INFO.
            DownloadInfo info = (DownloadInfo) msg.getData().getSerializable(DownloadService.KEY_INFO);
            switch (msg.what)
            {
                case DownloadService.MSG_START:
                    client.onDownloadStart(msg.arg1, info);
                    break;
                case DownloadService.MSG_PROGRESS:
                    client.onDownloadProgressUpdate(msg.arg1, info);
                    break;
                case DownloadService.MSG_CONTINUE:
                    client.onDownloadContinue(msg.arg1, info);
                    break;
                case DownloadService.MSG_SUCCEED:
                    client.onDownloadSucceed(msg.arg1, info);
                    break;
                case DownloadService.MSG_FAILED:
                    client.onDownloadFailed(msg.arg1, info);
                    break;
                case DownloadService.MSG_CANCELED:
                    client.onDownloadCanceled(msg.arg1, info);
                    break;
                // Unknown codes go to Handler's default handling, which ignores them.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
