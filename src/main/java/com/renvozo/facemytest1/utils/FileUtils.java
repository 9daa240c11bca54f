/*
 * Static helpers for app files and the system image store. They list sticker files newest first,
 * delete files and folder trees, and build paths under external storage. They also check storage
 * state and free space, register or remove images in MediaStore, and cut names out of paths and
 * URLs. Both listing methods create a missing folder and return a list rather than throw.
 * existsInExternalDir and createExternalDir instead throw IllegalStateException when storage is
 * unavailable.
 */
package com.renvozo.facemytest1.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.util.log.DebugLog;
import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Provides static methods for file operations.   
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 查询表情文件夹下的gif文件以及指定文件夹下的mtg文件，按修改时间从新到旧排列
     * 
     * @param path
     *            文件夹路径
     * @return 文件路径列表
     */
    public static ArrayList listGifFiles(String path) {
        // Holds path strings. Each insert keeps the list ordered by lastModified, newest first,
        // across both folders.
        ArrayList files = new ArrayList();
        try {
            // 处理表情文件夹中的gif动态表情
            File dir = new File(AppConfig.emotionDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] fs = dir.listFiles();
                for (int i = 0; i < fs.length; i++) {
                    File f = fs[i];
                    // Zero-length files are deleted rather than listed, in both folders.
                    if (f.length() == 0) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (hasExtension(f.getPath(), "gif")) {
                        long lastMod = f.lastModified();
                        // Insertion sort: j stops at the first listed file older than the new one,
                        // so ties go after existing entries. For example, listed times 30, 10 and
                        // a new 20 give j = 1, which yields 30, 20, 10.
                        int j = 0;
                        for (j = 0; j < files.size(); j++) {
                            String fName = (String) files.get(j);
                            File file = new File(fName);
                            if (file.lastModified() < lastMod) {
                                break;
                            }
                        }
                        files.add(j, f.getPath());
                    }
                }
            }
            // 文件夹不存在时创建
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
                // When path had to be created, the gifs gathered so far are still returned.
                return files;
            }
            // 处理文件夹中的mtg文件
            File[] fs = dir.listFiles();
            for (int i = 0; i < fs.length; i++) {
                File f = fs[i];
                // delete empty files
                if (f.length() == 0) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (hasExtension(f.getPath(), "mtg")) {
                    long lastMod = f.lastModified();
                    int j = 0;
                    for (j = 0; j < files.size(); j++) {
                        String fName = (String) files.get(j);
                        File file = new File(fName);
                        if (file.lastModified() < lastMod) {
                            break;
                        }
                    }
                    files.add(j, f.getPath());
                }
            }
        } catch (Exception e) {
            // An exception ends the scan early but still returns whatever was collected up to that
            // point.
            LogUtil.logException(e);
        }
        return files;
    }

    /**
     * 文件插入后通知相册软件点用
     */
    public static void scanMediaFile(String path, Context context) {
        try {
            Uri uri = Uri.parse("file://" + path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 查询外置存储介质是否以读写方式挂载，如果不是读写的或者不存在则返回false，否则返回true
     */
    public static boolean isExternalStorageMounted() {
        // Unlike isExternalStorageReadable, a read-only mount counts as not mounted here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 外置存储介质指定目录是否存在，如果不存在或者不是目录则返回false，否则返回true
     */
    public static boolean existsInExternalDir(Context context, String path) {
        // The path is resolved under the app's external files folder by getExternalDirPath. A
        // plain file at that spot gives false.
        if (isExternalStorageReadable()) {
            File file = new File(getExternalDirPath(context, path));
            return file.exists() && file.isDirectory();
        }
        // Unreadable storage throws instead of returning false, so callers must expect
        // IllegalStateException.
        throw new IllegalStateException("External Storage is not readable.");
    }

    /**
     * 在外中存储介质可写的情况下根据指定的路径创建目录，多级目录可以一次创建
     */
    public static boolean createExternalDir(Context context, String path) {
        // Goes through existsInExternalDir, so unreadable storage throws from there before the
        // writable check runs.
        if (existsInExternalDir(context, path)) {
            return true;
        }
        if (isExternalStorageMounted()) {
            File file = new File(getExternalDirPath(context, path));
            // mkdirs also creates missing parents. It returns false if creation fails, for example
            // when a plain file already occupies that path.
            return file.mkdirs();
        }
        throw new IllegalStateException("External Storage is not writeable.");
    }

    /**
     * 用于测试外置存储介质是否可读
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 递归删除指定文件或文件夹
     */
    public static boolean deleteFileRecursive(File file) {
        if (file != null) {
            // Plain files are deleted directly. Folders are emptied first, because File.delete
            // does not remove a non-empty folder.
            if (file.isFile()) {
                return file.delete();
            } else if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        // Child results are ignored. The outcome comes only from the final delete
                        // of the folder, which fails if any child is left.
                        deleteFileRecursive(subFile);
                    }
                }
                return file.delete();
            }
        }

        // A null or nonexistent file gives false.
        return false;
    }

    /**
     * get the absolute path of the specified path in external storage device.
     * 
     * @param context Retrieve app specific files.
     * @param path The name of the file or directory
     * @return absolute of the specified path in external strage device
     */
    public static String getExternalDirPath(Context context, String path) {
        // Builds a string only and creates nothing. For example, package p and path x give the
        // storage root followed by /Android/data/p/files/x.
        return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getApplicationInfo().packageName + "/files/" + path;

    }

    public static boolean fileExists(String path) {
        // A null or empty path gives false. Folders count as existing, just like files.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (null != file && file.exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean mkdirsIfAbsent(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // The result is true in every case, including an empty path, so it says nothing about
        // whether the folder now exists.
        return true;
    }

    private static boolean hasExtension(String path, String fileExtensionName) {
        boolean result = false;
        try {
            // Takes the text after the last dot and lowercases it, so a.GIF matches gif, and
            // fileExtensionName must be lowercase. With no dot, lastIndexOf gives -1 and the whole
            // path is compared.
            String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
            ext = ext.toLowerCase();
            if (ext.equals(fileExtensionName))
                result = true;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return result;
    }

    /**
     * 将图片大小等信息写入到系统的图片数据库中,并返回图片的URI
     * 
     * @return 图片在系统图片数据库的URI
     */
    public static Uri insertImage(String filePath, Context context) {
        // The text after the last slash serves as both title and display name.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        Uri uri = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(Media.TITLE, fileName);
            values.put(Media.DISPLAY_NAME, fileName);
            // The MIME type is fixed as image/jpg whatever the file's real format.
            values.put(Media.MIME_TYPE, "image/jpg");
            values.put(Media.DATA, filePath);
            values.put(Media.DATE_TAKEN, System.currentTimeMillis());
            // uri stays null if the resolver throws UnsupportedOperationException. Other
            // exceptions propagate to the caller.
            uri = contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * 查询某个文件夹下的所有png文件，按文件名中的时间从新到旧排列
     * 
     * @param path
     *            文件夹路径
     * @return 文件路径列表
     */
    public static ArrayList listPngFiles(String path) {
        ArrayList files = new ArrayList();
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
                return files;
            }
            File[] fs = dir.listFiles();
            for (int i = 0; i < fs.length; i++) {
                File f = fs[i];
                // Skips any path containing _show anywhere, folder names included, and anything
                // that is not .png.
                if (!f.getPath().contains("_show") && hasExtension(f.getPath(), "png")) {
                    // The sort key comes from the name, not the file time: 123_history.png yields
                    // 123. A png named any other way throws, which ends the whole scan and returns
                    // only the files sorted so far.
                    long curLast = Long.parseLong(stripHistorySuffix(f.getName()));
                    LogUtil.info(TAG, "file.getName() = " + f.getName() + " curLast = " + curLast);
                    int j = 0;
                    // Same newest-first insertion as in listGifFiles, but compared on the
                    // timestamps in the names.
                    for (j = 0; j < files.size(); j++) {
                        String fName = (String) files.get(j);
                        File file = new File(fName);
                        if (Long.parseLong(stripHistorySuffix(file.getName())) < curLast)
                            break;
                    }
                    files.add(j, f.getPath());
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return files;
    }

    private static String stripHistorySuffix(String fileName) {
        // Going through File.getName drops any folder part before the suffix is cut.
        File file = new File(fileName);

        String name = file.getName();

        // Removes the last 12 characters, the length of _history.png, without checking that the
        // suffix is really there. A name shorter than 12 characters, such as ab.png, throws.
        return name.substring(0, name.length() - "_history.png".length());
    }

    /**
     * 删除文件对象目录及该目录下的所有文件和目录
     * 
     * @param f
     *            目录对象
     */
    public static boolean deleteFileTree(File f) {
        // Depth-first: it stops at the first child that cannot be deleted and leaves the remaining
        // ones in place.
        if (f.isDirectory()) {
            String[] children = f.list();
            for (String element : children) {
                if (!deleteFileTree(new File(f, element))) {
                    return false;
                }
            }
        }
        // Also deletes a plain file passed in directly. A nonexistent path gives false.
        return f.delete();
    }

    /**
     * 删除指定路径的文件
     * 
     * @param filePath
     *            文件路径
     */
    public static boolean deleteByPath(String filePath) {
        // A null or empty path gives false without touching the disk. Otherwise this behaves like
        // deleteFileRecursive.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return deleteFileRecursive(new File(filePath));
    }

    /**
     * 删除指定路径的文件或文件夹及其下的所有文件和目录
     * 
     * @param filePath
     *            文件路径
     */
    public static boolean deleteDirectoryByPath(String filePath) {
        File f = new File(filePath);
        // Works like deleteFileTree on this path: children go first, and the first failure stops
        // the rest.
        if (f.isDirectory()) {
            String[] children = f.list();
            for (String element : children) {
                if (!deleteFileTree(new File(f, element))) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * 根据传入的路径，删除MediaStore列表中对应的图片
     * 
     * @param path
     *            文件路径
     * @return 影响的条目数量
     */
    public static int deleteImageByPath(String path, Context context) {
        // Matches only rows whose DATA column equals path exactly, so path must be spelled as
        // MediaStore stored it.
        return context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", new String[] { path });
    }

    /**
     * 是否具有足够的SD空间
     * 
     * @return true 具有足够空间,false 空间不足
     */
    public static boolean hasEnoughSpace(String path) {
        boolean hasEnoughSpace = false;
        File targetDir = new File(path);
        // If the folder is missing and cannot be created, the result is false and no storage stats
        // are read.
        if (!(targetDir.exists()) && !(targetDir.mkdirs())) {
        } else {
            long blockSize = -1;
            long availableSize = -1;
            try {
                StatFs stat = new StatFs(targetDir.getPath());
                // 获取block的SIZE
                blockSize = stat.getBlockSize();
                // 获取BLOCK数量
                int totalBlocks = stat.getBlockCount();
                // 可使用的Block的数量
                int availableBlocks = stat.getAvailableBlocks();
                // Free space in KB: for example, 2000 free blocks of 4096 bytes give 2000 * 4096 /
                // 1024 = 8000 KB.
                availableSize = availableBlocks * blockSize / 1024;

                LogUtil.info(TAG, "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + (totalBlocks * blockSize / 1024) + "KB");
                LogUtil.info(TAG, "可用的block数目：:" + availableBlocks + ",剩余空间:" + (availableBlocks * blockSize / 1024) + "KB");
            } catch (Exception e) {
                LogUtil.info(TAG, "SD卡不可用");
                LogUtil.logException(e);
            }
            // Needs more than 10 * 1024 KB, that is 10 MB, so the 8000 KB above gives false. If
            // StatFs failed, availableSize is still -1 and the result is false.
            hasEnoughSpace = availableSize > 10 * 1024;
        }
        return hasEnoughSpace;
    }

    /**
     * 获取当前图片所在文件夹的名称
     * 
     * @param path
     *            图片路径
     * @return 文件夹名
     */
    public static String getParentDirName(String path) {
        int lastSprit = path.lastIndexOf("/");
        // For /sdcard/DCIM/a.jpg, this cut gives /sdcard/DCIM and the next one takes DCIM. A path
        // with no slash throws here.
        String tempStr = path.substring(0, lastSprit);
        LogUtil.debug(TAG, "lastSprit=" + lastSprit + " tempStr=" + tempStr + "\"");

        lastSprit = tempStr.lastIndexOf("/");
        tempStr = tempStr.substring(lastSprit + 1, tempStr.length());
        LogUtil.debug(TAG, "lastSprit=" + lastSprit + " tempStr=" + tempStr);
        return tempStr;
    }

    /**
     * Gets the base name, without extension, of given file path.
     * <ul>
     * <li>dir/file.ext -> file</li>
     * <li>file.ext -> file</li>
     * <li>file -> file</li>
     * <li>file. -> file</li>
     * <li>dir/. -> ""</li>
     * </ul>
     * 
     * @return the file name
     */
    public static String getBaseName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            // file
            int index = path.lastIndexOf('/');
            if (index >= 0) {
                path = path.substring(index + 1);
            }

            // base file name without extension
            index = path.lastIndexOf('.');
            // Only the last dot is cut, so a.tar.gz gives a.tar.
            if (index >= 0) {
                path = path.substring(0, index);
            }
        }

        return path;
    }

    /**
     * Gets the file name of the Url or Path
     */
    public static String getFileName(String path) {
        int index = path.lastIndexOf("/");
        // With no slash, index is -1 and the whole string comes back. A trailing slash gives an
        // empty name. Any query part is kept.
        String fileName = path.substring(index + 1);

        return fileName;
    }

    /**
     * 获取Url的文件名，去掉"?"之后的部分，并把最后一个"="之后的内容加在文件名前面
     */
    public static String getFileNameWithQuery(String urlString) {
        String fileNameString = "";
        fileNameString = getFileName(urlString);
        if (TextUtils.isEmpty(fileNameString)) {
            // do nothing
        } else {
            // Cuts the name at the first question mark, if there is one.
            int endIndex = fileNameString.indexOf("?");
            if (endIndex >= 0) {
                fileNameString = fileNameString.substring(0, endIndex);
            }
            if (!TextUtils.isEmpty(fileNameString)) {
                // The last = is searched in the whole URL. For example, h/p/img.png?id=42 first
                // becomes img.png, then gets 42 in front, giving 42img.png.
                int startIndex = urlString.lastIndexOf("=");
                if (startIndex >= 0) {
                    String queryPram = urlString.substring(startIndex + 1);
                    if (!TextUtils.isEmpty(queryPram)) {
                        fileNameString = queryPram + fileNameString;
                    }
                }
            }
        }
        DebugLog.log("gwtest", "fileNameString:" + fileNameString);

        return fileNameString;
    }
}
