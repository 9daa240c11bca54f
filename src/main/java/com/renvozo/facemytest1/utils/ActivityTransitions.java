/*
 * Applies Activity enter/exit animation pairs from resources via overridePendingTransition, which
 * only takes effect when called right after startActivity or finish on the given activity.
 */
package com.renvozo.facemytest1.utils;

import android.app.Activity;

import com.renvozo.facemytest1.R;

public class ActivityTransitions
{

  /**
   * 启用一个slide in的转场效果，即activity从屏幕底部进入屏幕
   */
  public static void slideInFromBottom(Activity targetActivity)
  {
    targetActivity.overridePendingTransition(R.anim.activity_push_up_in, R.anim.activity_push_up_out);
  }
  
  /**
   * 启用一个转场效果：不设置进入动画，退出时使用activity_push_down_in动画
   */
  public static void slideInFromTop(Activity targetActivity)
  {
    targetActivity.overridePendingTransition(0, R.anim.activity_push_down_in);
  }
  
}
