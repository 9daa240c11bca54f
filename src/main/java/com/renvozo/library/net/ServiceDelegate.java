/*
 * Client-side handle on a bound DownloadService. It wraps the service's binder in a Messenger and
 * sends register or unregister messages whose replyTo is the client's messenger, so events flow to
 * that client until it unregisters.
 */
package com.renvozo.library.net;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The bound DownloadService as seen from one client: registers the client's messenger so the
 * service's events reach it, and takes it off again.
 */
public class ServiceDelegate
{
    private final Messenger service;
    private final DownloadClientMessenger client;

    public ServiceDelegate(IBinder binder, DownloadClientMessenger client)
    {
        this.service = new Messenger(binder);
        this.client = client;
    }

    public void registerClient()
    {
        send(DownloadService.MSG_REGISTER_CLIENT);
    }

    public void unRegisterClient()
    {
        send(DownloadService.MSG_UNREGISTER_CLIENT);
    }

    private void send(int what)
    {
        Message msg = Message.obtain(null, what);
        // The service keys clients by this messenger, so the same DownloadClientMessenger must be
        // used for both calls.
        msg.replyTo = client.getMessenger();
        try
        {
            service.send(msg);
        }
        catch (RemoteException e)
        {
            // A dead service is only logged, and the call returns normally.
            Log.d("netlibrary", "download service is gone", e);
        }
    }
}
