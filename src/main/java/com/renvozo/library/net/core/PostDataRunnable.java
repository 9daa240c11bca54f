/*
 * Sends a byte array as an HTTP POST body for one session and reports the server's status code
 * through the MessageHandler. The connection is opened through ConnectionUtil, registered under
 * the session id and written through postTransferWithOverWrite before the status and headers are
 * read. A null array skips all network work and yields a FAILED message with code -2.
 */
package com.renvozo.library.net.core;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;

final class PostDataRunnable
  implements Runnable
{
  final ConnectionUtil connectionUtil;
  private byte[] bytesBuffer;
  private Context context;
  private HashMap httpPostProperty;
  private MessageHandler messagehandler;
  private int sessionId;
  private String url;

  PostDataRunnable(ConnectionUtil connectionUtil, byte[] bytesBuffer, int sessionId, MessageHandler messagehandler, Context context, String url, HashMap httpPostProperty)
  {
    this.connectionUtil = connectionUtil;
    this.bytesBuffer = bytesBuffer;
    this.sessionId = sessionId;
    this.messagehandler = messagehandler;
    this.context = context;
    this.url = url;
    this.httpPostProperty = httpPostProperty;
  }

  public final void run()
  {
    HttpURLConnection connection = null;
    // The network is contacted only when the buffer is not null; the return after the finally
    // block keeps the FAILED message below from also being sent.
    if (this.bytesBuffer != null)
    {
      InputStream stream = new ByteArrayInputStream(this.bytesBuffer);
      try
      {
        long length = this.bytesBuffer.length;
        connection = ConnectionUtil.getConnectionU(this.context, this.url, this.httpPostProperty, this.sessionId, this.messagehandler);
        if (connection == null)
          return;
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        // The length comes from the array, so an empty array is posted with a length of 0.
        connection.setRequestProperty("CONTENT-LENGTH", String.valueOf(length));
        // This must be set before getOutputStream, which HttpURLConnection otherwise rejects with
        // a ProtocolException.
        connection.setDoOutput(true);
        ConnectionUtil.getConnMap().put(this.sessionId, connection);
        ConnectionUtil.postTransferWithOverWrite(connection.getOutputStream(), stream, this.sessionId, length, true, this.messagehandler);
        int responseCode = connection.getResponseCode();
        ConnectionUtil.cacheHeaderFields(this.sessionId, connection.getHeaderFields());
        // SUCCEEDED carries the raw response code, so a 4xx or 5xx status is still reported
        // through this message.
        ConnectionUtil.sendObjectMessage(MessageHandler.SUCCEEDED, this.sessionId, responseCode, null, this.messagehandler);
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        ConnectionUtil.cancelTransfer(connection, this.sessionId);
      }
      catch (ProtocolException e)
      {
        // Protocol errors map to -2 and are caught ahead of their superclass IOException, which
        // maps to -1; an interruption is only logged.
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
        try
        {
          // Closing a ByteArrayInputStream has no effect, so this second close cannot fail in
          // practice.
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        ConnectionUtil.cancelTransfer(connection, this.sessionId);
      }
      return;
    }
    ConnectionUtil.sendObjectMessage(MessageHandler.FAILED, this.sessionId, -2, null, this.messagehandler);
  }
}
