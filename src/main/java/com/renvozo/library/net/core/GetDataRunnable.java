/*
 * Performs one HTTP GET for a session on whichever thread runs it. It opens a connection through
 * ConnectionUtil, registers it under the session id and reads the status. It then lets
 * ConnectionUtil return a possibly different connection, caches that connection's headers and
 * passes the body to the transfer routine along with the shared BufferData. Results reach the
 * caller only as MessageHandler messages, and the finally block hands the connection, which may be
 * null, to cancelTransfer.
 */
package com.renvozo.library.net.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GetDataRunnable
  implements Runnable
{
  final ConnectionUtil connectionUtil;
  private BufferData bufferdata;
  private Context context = null;
  private HashMap httpProperty = null;
  private MessageHandler messagehandler;
  /**
   * Key for the shared connection map, and the tag on every message this task sends.
   */
  private int sessionId;
  private String url = null;

  GetDataRunnable(ConnectionUtil connectionUtil, Context context, String url, HashMap httpProperty, int sessionId, MessageHandler messagehandler, BufferData bufferdata)
  {
    this.connectionUtil = connectionUtil;
    this.context = context;
    this.url = url;
    this.httpProperty = httpProperty;
    this.sessionId = sessionId;
    this.messagehandler = messagehandler;
    this.bufferdata = bufferdata;
  }

  public final void run()
  {
    HttpURLConnection connection = null;
    try
    {
      connection = ConnectionUtil.getConnectionU(this.context, this.url, this.httpProperty, this.sessionId, this.messagehandler);
      if (connection == null)
        return;
      // With automatic redirects off, the raw status reaches getResCode and getConnection, which
      // also receive the method and the saved request headers.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod("GET");
      ConnectionUtil.getConnMap().put(this.sessionId, connection);
      // Captured before getResCode, because HttpURLConnection refuses to report request properties
      // once it has connected.
      Map<String, List<String>> requestProperties = connection.getRequestProperties();
      int resCode = ConnectionUtil.getResCode(this.sessionId, connection, this.messagehandler);
      connection = ConnectionUtil.getConnection(this.context, this.url, connection, resCode, this.sessionId, this.messagehandler, "GET", requestProperties);
      long contentLength = connection.getContentLength();
      ConnectionUtil.cacheHeaderFields(this.sessionId, connection.getHeaderFields());
      ConnectionUtil.getDataTransfer(resCode, connection, this.sessionId, this.bufferdata, contentLength, this.messagehandler);
    }
    catch (ProtocolException e)
    {
      // ProtocolException is caught before its superclass IOException, so protocol errors get -2
      // and other I/O errors get -1.
      ConnectionUtil.sendErrorMessage(this.sessionId, e, -2, this.messagehandler);
    }
    catch (IOException e)
    {
      ConnectionUtil.sendErrorMessage(this.sessionId, e, -1, this.messagehandler);
    }
    catch (InterruptedException e)
    {
      Log.d("netlibrary", "Stop by InterruptedException");
    }
    catch (OutOfMemoryError e)
    {
      ConnectionUtil.sendObjectMessage(MessageHandler.FAILED, this.sessionId, -3, e, this.messagehandler);
    }
    catch (Exception e)
    {
      ConnectionUtil.sendErrorMessage(this.sessionId, e, ResultMessage.OTHER, this.messagehandler);
    }
    finally
    {
      ConnectionUtil.cancelTransfer(connection, this.sessionId);
    }
  }
}
