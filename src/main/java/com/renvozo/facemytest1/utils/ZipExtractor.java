/*
 * Extracts zip archives into directories. unzipToCache picks a per-archive folder under
 * MaterialManager.stickerDir, named by the hash of the zip path, and extracts only when that
 * folder is missing or forceInstall is set. unzipFile opens the file and hands the stream to
 * unzipStream, which walks the entries and copies each file out. Failures are logged and reported
 * as false rather than thrown.
 */
package com.renvozo.facemytest1.utils;

import android.text.TextUtils;

import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipExtractor
{
  public static boolean unzipStream(InputStream zipStream, String unzipDirectory)
  {
    ZipInputStream inZip = null;
    FileOutputStream out = null;
    try
    {
      LogUtil.info("zip", "unzipFile unzipDirectory = " + unzipDirectory);
      inZip = new ZipInputStream(zipStream);
      File dir = new File(unzipDirectory);

      if (!dir.exists())
      {
        boolean result = dir.mkdirs();
        LogUtil.info("zip", "unzipFile.mkdirs() result = " + result);
      }

      ZipEntry zipEntry;
      String entryName;

      while ((zipEntry = inZip.getNextEntry()) != null)
      {
        // Re-encodes the entry name through the platform default charset before it is used to
        // build paths.
        entryName = new String(zipEntry.getName().getBytes());

        if (zipEntry.isDirectory())
        {
          // 注意：这里中的entryName中可能包含了目录，所以这里创建文件夹会出错
          new File(dir.getPath() + "/" + entryName).mkdir();
        }
        else
        {
          // Paths are joined with "/": entry "img/a.png" under "/d" becomes "/d/img/a.png".
          File outFile = new File(unzipDirectory + "/" + entryName);
          // 跳过通过“../”等路径写到解压目录之外的条目
          if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
          {
            continue;
          }
          // Creates parent folders for file entries that arrive without a preceding directory
          // entry.
          outFile.getParentFile().mkdirs();
          out = new FileOutputStream(outFile);
          byte[] buff = new byte[4096];

          int len = 0;
          // Copies in 4096-byte chunks until the current entry ends, since ZipInputStream.read
          // returns -1 at the end of each entry, not at the end of the archive.
          while ((len = inZip.read(buff, 0, 4096)) != -1)
          {
            out.write(buff, 0, len);
          }

          out.flush();
          // The finally block closes out again; closing an already closed FileOutputStream has no
          // effect, and after a mid-copy failure that call closes the stream still open.
          out.close();
        }
      }

      inZip.close();
    }
    catch (ZipException e)
    {
      LogUtil.logException(e);
      return false;
    }
    catch (FileNotFoundException e)
    {
      LogUtil.logException(e);
      return false;
    }
    catch (IOException e)
    {
      LogUtil.logException(e);
      return false;
    }
    catch (Exception e)
    {
      LogUtil.logException(e);
      return false;
    }
    finally
    {
      if (inZip != null)
      {
        try
        {
          inZip.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // A failed close in the finally block returns false even when extraction itself
          // succeeded.
          return false;
        }
      }
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
      }
    }

    return true;
  }

  /**
   * 从ZIP文件中解压出所有文件。
   * 
   * @return 成功或失败。
   */
  public static boolean unzipFile(String zipFilePath, String unzipDirectory)
  {
    new ZipExtractor();
    boolean flag = false;
    FileInputStream fis = null;
    try
    {
      File unzipDir = null;
      // A missing zip file is caught below and leaves the result false.
      fis = new FileInputStream(zipFilePath);

      unzipDir = new File(unzipDirectory);
      if (unzipDir.exists())
      {
        unzipDir.delete();
        unzipDir.mkdirs();
      }

      // The stream is closed by unzipStream and again in the finally block below.
      flag = unzipStream(fis, unzipDirectory);
    }
    catch (FileNotFoundException e)
    {
      LogUtil.logException(e);
    }
    catch (IOException e)
    {
      LogUtil.logException(e);
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (IOException e)
        {
          LogUtil.logException(e);

        }
      }
    }

    return flag;
  }

  /**
   * The target is stickerDir/md5(zipPath). zipPath is opened as a local file path by unzipFile.
   */
  public static boolean unzipToCache(boolean forceInstall, String zipPath)
  {
    String stickerDir = MaterialManager.stickerDir;
    String pathMd5 = ImagePathUtils.md5Hash(zipPath);

    if (TextUtils.isEmpty(stickerDir) || TextUtils.isEmpty(pathMd5))
    {
      return false;
    }

    // Example: stickerDir "/s" and a path hash "h" give the target "/s/h".
    String materialDirectory = stickerDir + File.separator + pathMd5;
    File destinationMaterialDir = new File(materialDirectory);

    // An existing target directory without forceInstall counts as installed and returns true with
    // no extraction.
    if (forceInstall || destinationMaterialDir == null || !destinationMaterialDir.exists()
        || !destinationMaterialDir.isDirectory())
    {
      // 需要重新安装的情况
      return unzipFile(zipPath, destinationMaterialDir.getAbsolutePath());
    }

    return true;
  }
}
