/*
 * Persists app settings as typed key/value pairs in the private "SETTING_INFO" SharedPreferences
 * file. getInstance lazily builds one shared store from BaseApplication, while the public
 * constructor can still create more instances over the same file. Each getter reads with a fixed
 * default, so a key never written yields that default. Each setter writes through the one editor
 * and calls apply, which updates the in-memory values at once and writes to disk in the
 * background, so a later getter sees the new value straight away.
 */
package com.renvozo.facemytest1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.util.app.BaseApplication;

public class SettingStore
{
  private static final String KEY_INSTALL_KOUDAI = "KEY_INSTALL_KOUDAI";
  private static final String KEY_FUJIAN_SHOW_UNLOCK = "KEY_FUJIAN_SHOW_UNLOCK";
  private static final String KEY_UNLOCK_WEIBO = "KEY_UNLOCK_WEIBO";
  private static final String KEY_UNLOCK_WEIXIN = "KEY_UNLOCK_WEIXIN";
  
  private static final String KEY_IS_FIRST_RUN_CAMERA = "KEY_IS_FIRST_RUN_CAMERA";
  
  // 素材相关内容
  private static final String KEY_STICKER_HISTORY_EMPTY = "KEY_STICKER_HISTORY_EMPTY"; // 贴纸页面下载历史是否为空
  private static final String KEY_COMMIC_HISTORY_EMPTY  = "KEY_COMMIC_HISTORY_EMPTY"; // 漫画页面下载历史是否为空
  private static final String KEY_CALL_LITTLE_SECRET    = "KEY_CALL_LITTLE_SECRET";
  
  // 素材相关内容
  private static final String KEY_FACETYPE_INDEX        = "KEY_FACETYPE_INDEX";

  // 素材相关内容
  private static final String KEY_UNLOCK_FUJIAN         = "KEY_UNLOCK_FUJIAN";    // 是否解锁福建
  
  // 素材相关内容
  private static final String KEY_UNLOCK_MYXJ           = "KEY_UNLOCK_MYXJ";
  
  //素材保存图片原图
  private static final String KEY_SAVE_ORI          = "KEY_SAVE_ORI";
  
  private static final String NEW_REAR_ORITATION_NEW  = "NEW_REAR_ORITATION_NEW"; //后摄像头预览旋转的角度
	
  private static final String NEW_FRONT_ORITATION_NEW = "NEW_FRONT_ORITATION_NEW"; //前摄像头预览旋转的角度
	
  private static final String NEW_REAR_IMAGE_ORITATION_NEW  = "NEW_REAR_IMAGE_ORITATION_NEW";// 前后摄像头图片旋转角度
  
  private static final String NEW_FRONT_IMAGE_ORITATION_NEW = "NEW_FRONT_IMAGE_ORITATION_NEW";
  
  //意见反馈
  private static final String FEEDBACK_INFOMATION = "FEEDBACK_INFOMATION";//保存意见反馈的内容
   
  /**
   * Created once in the constructor and reused by every setter, instead of calling edit() for each
   * write.
   */
  private SharedPreferences prefs = null;
  private SharedPreferences.Editor editor = null;
  
  public SettingStore(Context context)
  {
    prefs = context.getSharedPreferences("SETTING_INFO", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }
  
  /**
   * volatile so that a thread that sees a non-null instance in the unsynchronized first check also
   * sees the fully constructed object.
   */
  private static volatile SettingStore instance = null;
  
  public static SettingStore getInstance()
  {
    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both passed the outer check from each creating a store.
    if (instance == null)
    {
      synchronized (SettingStore.class)
      {
        if (instance == null)
        {
          instance = new SettingStore(BaseApplication.getInstance());
        }
      }
    }
    
    return instance;
  }
  
  public int getFaceTypeIndex()
  {
    // 0 when no face type index has been saved.
    return prefs.getInt(KEY_FACETYPE_INDEX, 0);
  }
  
  /**
   * The boolean setters return true unconditionally; the result does not reflect whether the write
   * reached disk, since apply reports no outcome.
   */
  public boolean setFaceTypeIndex(int index)
  {
    editor.putInt(KEY_FACETYPE_INDEX, index);
    editor.apply();
    return true;
  }
  
  public boolean isStickerHistoryEmpty()
  {
    // Defaults to true, so before the first setStickerHistoryEmpty call the history counts as
    // empty; the comic flag below behaves the same way.
    return prefs.getBoolean(KEY_STICKER_HISTORY_EMPTY, true);
  }
  
  public boolean setStickerHistoryEmpty(boolean b)
  {
    editor.putBoolean(KEY_STICKER_HISTORY_EMPTY, b);
    editor.apply();
    return true;
  }
  
  public boolean isComicHistoryEmpty()
  {
    return prefs.getBoolean(KEY_COMMIC_HISTORY_EMPTY, true);
  }
  
  public boolean setComicHistoryEmpty(boolean b)
  {
    editor.putBoolean(KEY_COMMIC_HISTORY_EMPTY, b);
    editor.apply();
    return true;
  }
  
  /**
   * 写入保存原图的标记
   */
  public boolean setSaveOri(boolean b)
  {
    editor.putBoolean(KEY_SAVE_ORI, b);
    editor.apply();
    return true;
  }
  
  /**
   * 返回是否保存原图的标记
   */
  public boolean isSaveOri()
  {
    return prefs.getBoolean(KEY_SAVE_ORI, false);
  }
  
  public boolean isCallLittleSecret()
  {
    // Defaults to true until a false value has been stored; isFirstRunCamera below follows the
    // same rule.
    return prefs.getBoolean(KEY_CALL_LITTLE_SECRET, true);
  }
  
  public boolean setCallLittleSecret(boolean b)
  {
    editor.putBoolean(KEY_CALL_LITTLE_SECRET, b);
    
    editor.apply();
    return true;
  }
  
  public boolean isFirstRunCamera()
  {
    return prefs.getBoolean(KEY_IS_FIRST_RUN_CAMERA, true);
  }
  
  public boolean setFirstRunCamera(boolean b)
  {
    editor.putBoolean(KEY_IS_FIRST_RUN_CAMERA, b);
    editor.apply();
    return true;
  }
  
  public boolean isUnlockWeixin()
  {
    // Each unlock and install flag defaults to false until its setter stores true.
    return prefs.getBoolean(KEY_UNLOCK_WEIXIN, false);
  }
  
  public boolean setUnlockWeixin(boolean b)
  {
    editor.putBoolean(KEY_UNLOCK_WEIXIN, b);
    editor.apply();
    return true;
  }
  
  public boolean isUnlockWeibo()
  {
    return prefs.getBoolean(KEY_UNLOCK_WEIBO, false);
  }
  
  public boolean setUnlockWeibo(boolean b)
  {
    editor.putBoolean(KEY_UNLOCK_WEIBO, b);
    editor.apply();
    return true;
  }
  
  public boolean isFujianShowUnlock()
  {
    return prefs.getBoolean(KEY_FUJIAN_SHOW_UNLOCK, false);
  }
  
  public boolean setFujianShowUnlock(boolean b)
  {
    editor.putBoolean(KEY_FUJIAN_SHOW_UNLOCK, b);
    editor.apply();
    return true;
  }
  
  public boolean isInstallKoudai()
  {
    return prefs.getBoolean(KEY_INSTALL_KOUDAI, false);
  }
  
  public boolean setInstallKoudai(boolean b)
  {
    editor.putBoolean(KEY_INSTALL_KOUDAI, b);
    editor.apply();
    return true;
  }
  
  public boolean isUnlockFujian()
  {
    return prefs.getBoolean(KEY_UNLOCK_FUJIAN, false);
  }
  
  public boolean setUnlockFujian(boolean b)
  {
    editor.putBoolean(KEY_UNLOCK_FUJIAN, b);
    editor.apply();
    return true;
  }
  
  public boolean isUnlockMyxj()
  {
    return prefs.getBoolean(KEY_UNLOCK_MYXJ, false);
  }
  
  public boolean setUnlockMyxj(boolean b)
  {
    editor.putBoolean(KEY_UNLOCK_MYXJ, b);
    editor.apply();
    return true;
  }

  //后摄像头预览旋转的角度
  public void setRearOrientation(int rearOrientation) {
	  editor.putInt(NEW_REAR_ORITATION_NEW, rearOrientation);
	  editor.apply();
  }
  
  //后摄像头预览旋转的角度
  public int getRearOrientation() {
	  // Preview orientations default to 0 when never stored, and the setters accept any int
	  // without a range check.
	  return prefs.getInt(NEW_REAR_ORITATION_NEW, 0);
  }
  
  //前摄像头预览旋转的角度
  public void setFrontOrientation(int frontOritation) {
	  editor.putInt(NEW_FRONT_ORITATION_NEW, frontOritation);
	  editor.apply();
  }
  
  //前摄像头预览旋转的角度
  public int getFrontOrientation() {
	  return prefs.getInt(NEW_FRONT_ORITATION_NEW, 0);
  }
  
  public void setRearImageOrientation(int rearOrientation)
  {
	  editor.putInt(NEW_REAR_IMAGE_ORITATION_NEW, rearOrientation);
	  editor.apply();
  }
  
  public int getRearImageOrientation()
  {
    // Reads by a string literal equal to NEW_REAR_IMAGE_ORITATION_NEW, with default 1 when unset;
    // the front getter below uses default 3 the same way.
    return this.prefs.getInt("NEW_REAR_IMAGE_ORITATION_NEW", 1);
  }
  
  public void setFrontImageOrientation(int frontOrientation)
  {
	  editor.putInt(NEW_FRONT_IMAGE_ORITATION_NEW, frontOrientation);
	  editor.apply();
  }
  
  public int getFrontImageOrientation()
  {
    return this.prefs.getInt("NEW_FRONT_IMAGE_ORITATION_NEW", 3);
  }
  
  public boolean setFeedbackInfo(String info)
  {
	  editor.putString(FEEDBACK_INFOMATION, info);
	  editor.apply();
	  return true;
  }
  
  public String getFeedbackInfo()
  {
	  // null when no feedback has been saved, so callers must handle a missing value.
	  return prefs.getString(FEEDBACK_INFOMATION, null);
  }
}
