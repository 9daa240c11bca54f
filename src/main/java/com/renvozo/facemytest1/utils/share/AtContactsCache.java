/*
 * Stores a RecentNameQueue with Java serialization in one file, whose path is fixed at
 * construction as AppConfig.tempDir plus "/atContacts/" plus the given file name. saveQueue
 * creates the folder and file when they are missing and writes the whole queue over any old
 * contents. loadQueue reads the queue back, or returns null when the file is absent, unreadable or
 * holds null. deleteQueue removes the file. hasCache only checks that the file exists, so
 * loadQueue can still return null afterwards.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AtContactsCache 
{
  public static String logTag = "queue";
  private String fileName;
  private String dirPath;
  private String filePath;
  private static String contactsDirName = "/atContacts/";
  /**
   * 联系人管理构造函数
   * @param context 应用上下文
   * @param fileName 存储队列的文件名
   */
  public AtContactsCache( Context context , String fileName )
  {
    this.fileName = fileName;
    // The path is built by plain string concatenation, so fileName should not start with a slash;
    // for example, tempDir "/x" and "a.dat" give "/x/atContacts/a.dat".
    dirPath = AppConfig.tempDir;
    dirPath += contactsDirName;
    filePath = dirPath + this.fileName;
    LogUtil.log(logTag, "mPath="+dirPath+" mFilePath="+filePath);
  }
  //创建文件夹和文件，并返回文件对象
  public File createFile(String path, String fullPath)
  {
      File file = null;
      try
      {
          File filePath = new File(path);
          if(filePath != null && !filePath.exists())
          {
              filePath.mkdirs();
          }
          file = new File(fullPath);
          if(!file.exists())
          {
              file.createNewFile();
          }
          
          return file;
      }
      catch(Exception e)
      {
    	  LogUtil.logException(e);
      }
      return null;
  }
  public boolean hasCache()
  {
    File file = new File(filePath);
    return file.exists() ? true : false;
  }
  public boolean saveQueue(RecentNameQueue queue)
  {
    FileOutputStream fileOutputStream = null;
    ObjectOutputStream out = null;
    
    try
    {
      File file = null;
      // createFile can return null; new FileOutputStream(null) then throws, and the catch below
      // turns that into false.
      file = this.createFile(dirPath,filePath);
      // Opening the stream truncates the file, so each save replaces the previous queue instead of
      // appending to it.
      fileOutputStream = new FileOutputStream(file);
      out = new ObjectOutputStream(fileOutputStream);
      out.writeObject(queue);
      out.flush();
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    finally 
    {
      // The streams are closed outer first. Errors while closing are only printed and do not
      // change the result, so true can still be returned.
      if (out != null) 
      {
        try 
        {
          out.close();
        }
        catch (IOException e) 
        {
          e.printStackTrace();
        }
      }
      if (fileOutputStream != null) 
      {
        try 
        {
          fileOutputStream.close();
        }
        catch (IOException e) 
        {
          e.printStackTrace();
        }
      }
    }
    return true;
  }
  public RecentNameQueue loadQueue()
  {
    FileInputStream in = null;
    ObjectInputStream oin = null;
    // This empty queue is replaced by whatever readObject returns; every failure path returns
    // null, never an empty queue.
    RecentNameQueue queue = new RecentNameQueue();
    try
    {
      File file = new File(filePath);
      if (!file.exists()) 
      {
          return null;
      }
      in = new FileInputStream(file);
      oin = new ObjectInputStream(in);
      // A file holding some other class fails this cast with ClassCastException, which the catch
      // reports as null.
      queue = (RecentNameQueue)oin.readObject();
      if (queue == null) 
      {
        return null;
      }
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      return null;
    }
    finally 
    {
      if (oin != null) 
      {
        try 
        {
          oin.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) 
      {
        try 
        {
          in.close();
        }
        catch (IOException e) 
        {
          e.printStackTrace();
        }
      }
    }
    return queue;
  }
  public void deleteQueue()
  {
    try 
    {
      File file = new File(filePath);
      
      // The result of delete is ignored, so a file that cannot be removed stays in place and
      // hasCache keeps returning true.
      if (file.exists()) 
      {
        file.delete();
      }
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }
}
