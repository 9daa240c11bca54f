/*
 * Downloads a URL into a file for one session and resumes when the target already holds data.
 * ConnectionUtil resolves the path, reports how much data is present and opens a RandomAccessFile.
 * The GET is then sent with a Range header if that count is positive. The status read, connection
 * swap and header caching run in the same order as the plain GET task, and writeFile then streams
 * the body into the file from the offset. The file and connection are released on the normal path
 * and again in the finally block, and failures reach the caller only as MessageHandler messages.
 */
package com.renvozo.library.net.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GetFileRunnable
  implements Runnable
{
  final ConnectionUtil connectionUtil;
  private MessageHandler messagehandler;
  /**
   * Passed on to getReadCount together with the resolved path; this class uses it nowhere else.
   */
  private boolean overWrite = false;
  private Context context = null;
  private int sessionId = 0;
  private HashMap httpProperty = null;
  private String filePath = null;
  private String url = null;

  GetFileRunnable(ConnectionUtil connectionUtil, Context context, String url, HashMap httpProperty, int sessionId, MessageHandler messagehandler, String filePath, boolean overWrite)
  {
    this.connectionUtil = connectionUtil;
    this.context = context;
    this.url = url;
    this.httpProperty = httpProperty;
    this.sessionId = sessionId;
    this.messagehandler = messagehandler;
    this.filePath = filePath;
    this.overWrite = overWrite;
  }

  public final void run()
  {
    RandomAccessFile file = null;
    HttpURLConnection connection = null;
    try
    {
      connection = ConnectionUtil.getConnectionU(this.context, this.url, this.httpProperty, this.sessionId, this.messagehandler);
      if (connection == null)
      {
        ConnectionUtil.cancelTransfer(connection, this.sessionId);
        return;
      }
      connection.setInstanceFollowRedirects(false);
      String path = ConnectionUtil.processFilePath(this.url, this.filePath);
      long readCount = ConnectionUtil.getReadCount(path, this.overWrite, this.sessionId, this.messagehandler);
      // A count of -1 ends the task before the file is opened; the finally block then calls
      // cancelTransfer again.
      if (readCount == -1L)
      {
        ConnectionUtil.cancelTransfer(connection, this.sessionId);
        return;
      }
      file = ConnectionUtil.createRandomAccessFile(path, this.sessionId, this.messagehandler);
      // A null file returns straight away, and the finally block still passes the connection to
      // cancelTransfer.
      if (file == null)
        return;
      connection.setRequestMethod("GET");
      // resume from the data already in the file
      if (readCount > 0L)
      {
        // The offset is moved back one byte, so a 1000-byte file gives 999, the header
        // "bytes=999-", and 999 passed to writeFile.
        readCount -= 1L;
        connection.setRequestProperty("RANGE", "bytes=" + readCount + "-");
      }
      ConnectionUtil.getConnMap().put(this.sessionId, connection);
      // Saved before the status is read, since HttpURLConnection refuses this call once it is
      // connected.
      Map<String, List<String>> requestProperties = connection.getRequestProperties();
      int resCode = ConnectionUtil.getResCode(this.sessionId, connection, this.messagehandler);
      connection = ConnectionUtil.getConnection(this.context, this.url, connection, resCode, this.sessionId, this.messagehandler, "GET", requestProperties);
      ConnectionUtil.cacheHeaderFields(this.sessionId, connection.getHeaderFields());
      ConnectionUtil.writeFile(path, file, connection, readCount, this.sessionId, this.messagehandler);
      if (file != null)
      {
        try
        {
          file.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      ConnectionUtil.cancelTransfer(connection, this.sessionId);
    }
    catch (ProtocolException e)
    {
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
    catch (Exception e)
    {
      ConnectionUtil.sendErrorMessage(this.sessionId, e, ResultMessage.OTHER, this.messagehandler);
    }
    finally
    {
      if (file != null)
      {
        try
        {
          // Closing a RandomAccessFile that is already closed has no effect, so this repeat after
          // the normal-path close is harmless.
          file.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      ConnectionUtil.cancelTransfer(connection, this.sessionId);
    }
  }
}
