/*
 * Opens the LauncherUI screen of the com.tencent.mm package with an intent whose action is the
 * given activityName; any failure to start it, such as the app being absent, is only logged.
 */
package com.renvozo.facemytest1.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;

public class WeixinLauncher
{

  public static void launchWeixin(Context context, String activityName)
  {
    try
    {
      Intent intent = new Intent(activityName);
      intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
      intent.setFlags(335544320);
      intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
      context.startActivity(intent);
    }
    catch (Exception e)
    {
      LogUtil.e("WeixinUtil", "关注微信失败");
    }
  }

}
