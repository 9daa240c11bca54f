package com.renvozo.library.net.core;

import com.renvozo.library.net.HttpUtil;

/**
 * Turns the messages of one session into HttpHandlerCallBack events, on the transfer's thread, and
 * keeps its ResultMessage. The first success, failure or cancel ends the session; later ones are
 * dropped.
 */
public class MessageHandler
{
    static final int FAILED = -1;
    static final int SUCCEEDED = 1;
    static final int CONNECTED = 2;
    static final int PROGRESS = 3;
    static final int STATUS = 4;
    static final int CANCELLED = 5;

    private final int sessionId;
    private final HttpUtil.HttpHandlerCallBack callBack;
    private final ResultMessage resultMessage = new ResultMessage();
    private boolean connected;
    private boolean finished;
    private int percent = -1;

    public MessageHandler(int sessionId, HttpUtil.HttpHandlerCallBack callBack)
    {
        this.sessionId = sessionId;
        this.callBack = callBack;
    }

    public ResultMessage getResultMessage()
    {
        return resultMessage;
    }

    synchronized void handle(int kind, int code, Object obj)
    {
        if (finished)
            return;
        switch (kind)
        {
            case CONNECTED:
                if (connected)
                    return;
                connected = true;
                if (callBack != null)
                    callBack.onConnected(sessionId);
                break;
            case STATUS:
                if (callBack != null)
                    callBack.onHTTPStatus(sessionId, code);
                break;
            case PROGRESS:
                if (code == percent)
                    return;
                percent = code;
                if (callBack != null)
                    callBack.onProcessUpdate(sessionId, code);
                break;
            case SUCCEEDED:
                finished = true;
                resultMessage.result = ResultMessage.SUCCESS;
                resultMessage.data = obj;
                break;
            case CANCELLED:
                finished = true;
                resultMessage.result = ResultMessage.CANCELLED;
                if (callBack != null)
                    callBack.onProcessCancel(sessionId);
                break;
            default:
                finished = true;
                resultMessage.result = code == 0 ? ResultMessage.OTHER : code;
                resultMessage.data = obj;
                if (callBack != null)
                    callBack.onProcessError(sessionId, resultMessage.result, obj instanceof Exception ? (Exception) obj : null);
                break;
        }
    }
}
