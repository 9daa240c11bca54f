/*
 * Builds paths and file names for saved images and history files, naming each from the current
 * time, and offers an MD5 hex helper. History images go under AppConfig.historyStickerDir as
 * millis_history.png. mtg files go under AppConfig.hiddenEmotionDir. Camera saves go under
 * DCIM/Camera, which getCameraSavePath creates if it is missing.
 */
package com.renvozo.facemytest1.utils;

import android.os.Environment;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.util.time.TimeUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImagePathUtils {
	
    /**
     * Resolved once, when the class loads.
     */
    public static final String DCIM_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();

	public static final String CAMERA_DIR = DCIM_DIR + "/Camera"; 
	
    /**
     * 用于新增历史图片的路径
     */
    public static String getHistoryImagePath() {
        return AppConfig.historyStickerDir + "/" + createHistoryFileName();
    }

	public static String md5Hash(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
        
            md.update(message.getBytes());
            
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException err) {
            // Without MD5, this falls back to the decimal String.hashCode, a different format from
            // the 32-character hex result.
            return String.valueOf(message.hashCode());
        }
    }
    
    private static String toHexString(byte[] data) {
        StringBuilder buf = new StringBuilder();
        
        for (int i = 0; i < data.length; ++i) {
            // The & 0XFF mask turns a signed byte into 0 to 255, and single digits get a leading
            // zero, so byte -1 gives ff and 10 gives 0a.
            String hex = Integer.toHexString(data[i] & 0XFF);
            
            if (hex.length() == 1) {
                buf.append('0');
            }
            
            buf.append(hex);
        }
    
        return buf.toString();
    }       
    
    /**
     * 用于存储历史数据文件的路径
     */
    public static String getMtgFilePath() {
        return AppConfig.hiddenEmotionDir + "/" + createMtgFileName();
    }
    
    /**
     * 生成历史图片的的文件名
     */
    public static String createHistoryFileName() {
        // This millisecond number is the part FileUtils.listPngFiles parses back out of the name
        // to sort history images.
        String presuffixName = System.currentTimeMillis() + "";
        return presuffixName + "_history.png";
    }
    
    public static String createMtgFileName() {
        final String name = TimeUtil.format(System.currentTimeMillis());
        return name + ".mtg";
    }
    
    /**
     * 返回图像的可存储路径
     */
    public static String getCameraSavePath() {
        File f = new File(CAMERA_DIR);
        if(!f.exists()) {
        	f.mkdirs();
        }
    	
    	return CAMERA_DIR + "/" + createJpgFileName();
    }    

    // 文件名以_bqgc.jpg结尾
    public static String createJpgFileName() {
        final String name = TimeUtil.format(System.currentTimeMillis());
        return name + "_bqgc.jpg";
    }
}
