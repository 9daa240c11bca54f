/*
 * Started and bound service that downloads files in the background. Each start request carrying
 * url and savePath is queued on one worker thread, so downloads run one at a time in arrival
 * order, and each ends with stopSelf for its own start id. Clients register their Messenger
 * through ServiceHandler on the main thread. download turns HttpUtil callbacks into MSG_* events,
 * and sendToClients copies each event to every registered Messenger. Binding with BIND_AUTO_CREATE
 * keeps the service alive while clients are bound, even after the queue empties.
 */
package com.renvozo.library.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.renvozo.library.net.core.ConnectionUtil;
import com.renvozo.library.net.core.ResultMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the files it is started for (extras "url" and "savePath"), one after another, and
 * sends each download's events to the clients bound through ServiceDelegate.
 */
public class DownloadService extends Service
{
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SAVE_PATH = "savePath";
    /**
     * Bundle key under which each event's DownloadInfo travels; DownloadClientMessenger reads the
     * same key.
     */
    static final String KEY_INFO = "info";
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Event codes, sent as msg.what with the HttpUtil session id in arg1.
     */
    static final int MSG_START = 10;
    static final int MSG_PROGRESS = 11;
    static final int MSG_CONTINUE = 12;
    static final int MSG_SUCCEED = 13;
    static final int MSG_FAILED = 14;
    static final int MSG_CANCELED = 15;

    /**
     * Static, so isServiceRunning can answer without a service reference; it is true from onCreate
     * until onDestroy.
     */
    private static volatile boolean running;
    /**
     * Registered client messengers. The list is changed on the main thread (register and
     * unregister) and read on the worker thread (events), so every access synchronizes on the list
     * itself.
     */
    private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
    private final Messenger messenger = new Messenger(new ServiceHandler(this));
    private ExecutorService executor;

    public static boolean isServiceRunning(Context context)
    {
        return running;
    }

    public static boolean bindService(Context context, ServiceConnection connection)
    {
        return context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection connection)
    {
        context.unbindService(connection);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        running = true;
        // A single thread, so queued downloads never overlap.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy()
    {
        running = false;
        // shutdown lets downloads already queued finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        final String savePath = intent == null ? null : intent.getStringExtra(EXTRA_SAVE_PATH);
        // A null intent or a missing extra ends this start id at once instead of queueing a
        // download.
        if (url == null || savePath == null)
        {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                download(new DownloadInfo(url, savePath));
                // stopSelf with a start id stops the service only when that id is the latest
                // start, so a download queued later keeps the service alive.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    void download(final DownloadInfo info)
    {
        // Resume is detected before downloading: any bytes already at the resolved path make the
        // first event MSG_CONTINUE instead of MSG_START.
        final boolean resumed = new File(ConnectionUtil.processFilePath(info.getUrl(), info.getSavePath())).length() > 0;
        // An array, so the anonymous callback can store the session id for the success event,
        // which is sent after syncDownloadFile returns.
        final int[] threadId = {0};
        ResultMessage result = HttpFactory.getHttpGetUtil().syncDownloadFile(this, info.getUrl(), info.getSavePath(),
                new HttpUtil.HttpHandlerCallBack()
                {
                    @Override
                    public void onConnected(int httpId)
                    {
                        threadId[0] = httpId;
                        sendToClients(resumed ? MSG_CONTINUE : MSG_START, httpId, info);
                    }

                    @Override
                    public void onProcessUpdate(int httpId, int percent)
                    {
                        info.progress = percent;
                        sendToClients(MSG_PROGRESS, httpId, info);
                    }

                    @Override
                    public void onProcessError(int httpId, int errorCode, Exception e)
                    {
                        sendToClients(MSG_FAILED, httpId, info);
                    }

                    @Override
                    public void onProcessCancel(int httpId)
                    {
                        sendToClients(MSG_CANCELED, httpId, info);
                    }
                });
        // Only success is reported here; failure and cancel have already gone out from the
        // callbacks.
        if (result.getResult() == ResultMessage.SUCCESS)
        {
            // Set to 100 explicitly, because no progress events arrive when the content length is
            // unknown.
            info.progress = 100;
            sendToClients(MSG_SUCCEED, threadId[0], info);
        }
    }

    private void sendToClients(int what, int threadId, DownloadInfo info)
    {
        // Each event gets its own copy, so later progress updates on the worker thread cannot
        // change an event already queued; within one process the Bundle holds the object itself.
        DownloadInfo snapshot = new DownloadInfo(info.getUrl(), info.getSavePath());
        snapshot.progress = info.progress;
        synchronized (clients)
        {
            // Walks backwards, so removing a dead client does not skip the next one.
            for (int i = clients.size() - 1; i >= 0; i--)
            {
                // A Message can be sent only once, so each client gets a fresh one.
                Message msg = Message.obtain(null, what, threadId, 0);
                Bundle data = new Bundle();
                data.putSerializable(KEY_INFO, snapshot);
                msg.setData(data);
                try
                {
                    clients.get(i).send(msg);
                }
                catch (RemoteException e)
                {
                    // A client whose process has died is dropped from the list.
                    clients.remove(i);
                }
            }
        }
    }

    private static class ServiceHandler extends Handler
    {
        private final DownloadService service;

        ServiceHandler(DownloadService service)
        {
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Takes the same lock as sendToClients, so the list never changes during a broadcast.
            synchronized (service.clients)
            {
                // msg.replyTo is the client's Messenger set by ServiceDelegate. Removal relies on
                // Messenger equality, which compares the underlying binder.
                if (msg.what == MSG_REGISTER_CLIENT)
                    service.clients.add(msg.replyTo);
                else if (msg.what == MSG_UNREGISTER_CLIENT)
                    service.clients.remove(msg.replyTo);
                else
                    super.handleMessage(msg);
            }
        }
    }
}
