/*
 * Runs one HTTP transfer to completion on the calling thread. Each sync method opens a
 * ConnectionUtil session, wraps the callback in a MessageHandler for that session, and runs the
 * transfer Runnable directly. It then returns the handler's ResultMessage once the transfer is
 * over. The session is always ended in the finally block of run.
 */
package com.renvozo.library.net;

import android.content.Context;

import com.renvozo.library.net.core.BufferData;
import com.renvozo.library.net.core.ConnectionUtil;
import com.renvozo.library.net.core.MessageHandler;
import com.renvozo.library.net.core.ResultMessage;

/**
 * Synchronous HTTP transfers on the calling thread. Each gets a session id (> 0) that its callback
 * receives in onConnected before any data moves; cancelDownload(id) stops it, and onProcessCancel
 * comes before the call returns.
 */
public class HttpUtil
{
    private final ConnectionUtil connectionUtil = new ConnectionUtil();

    /**
     * Downloads url to savePath (a file, or a folder for the url's file name), resuming from the
     * bytes already in the file.
     */
    public ResultMessage syncDownloadFile(Context context, String url, String savePath, HttpHandlerCallBack callBack)
    {
        // The session is registered before the transfer starts, so cancelDownload with this id
        // takes effect from the first callback on.
        int sessionId = ConnectionUtil.newSession();
        MessageHandler handler = new MessageHandler(sessionId, callBack);
        // Passes null request properties and overWrite false, so stored bytes are kept and the
        // download resumes after them.
        run(connectionUtil.getFile(context, url, null, sessionId, handler, savePath, false), sessionId);
        return handler.getResultMessage();
    }

    /** GETs url; on success getData() is the body as a String. */
    public ResultMessage syncGetString(Context context, String url, HttpHandlerCallBack callBack)
    {
        int sessionId = ConnectionUtil.newSession();
        MessageHandler handler = new MessageHandler(sessionId, callBack);
        run(connectionUtil.getData(context, url, null, sessionId, handler, new BufferData()), sessionId);
        return handler.getResultMessage();
    }

    private static void run(Runnable transfer, int sessionId)
    {
        try
        {
            transfer.run();
        }
        finally
        {
            // Runs even when the transfer throws, so no session entry outlives its transfer, and a
            // later cancel of this id does nothing.
            ConnectionUtil.endSession(sessionId);
        }
    }

    /**
     * Works from any thread; an id that is unknown or already finished is ignored.
     */
    public static void cancelDownload(int httpId)
    {
        ConnectionUtil.cancel(httpId);
    }

    /**
     * Events of one transfer, called on its thread. Subclasses override what they need.
     */
    public static class HttpHandlerCallBack
    {
        /** The session is open; httpId (> 0) is what cancelDownload takes. */
        public void onConnected(int httpId)
        {
        }

        public void onHTTPStatus(int httpId, int statusCode)
        {
        }

        /** percent: 0..100 of the whole file. */
        public void onProcessUpdate(int httpId, int percent)
        {
        }

        public void onProcessError(int httpId, int errorCode, Exception e)
        {
        }

        public void onProcessCancel(int httpId)
        {
        }
    }
}
