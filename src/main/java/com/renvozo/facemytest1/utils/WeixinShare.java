/*
 * Checks that the com.tencent.mm package is installed and that its reported API level reaches a
 * fixed minimum. Either failure shows the same long toast; otherwise control passes to
 * WeixinLauncher with the caller's action string.
 */
package com.renvozo.facemytest1.utils;

import android.content.Context;
import android.widget.Toast;

import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.app.AppInfoUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare
{

  /**
   * 检查微信是否已安装且版本足够，然后打开微信
   * 
   * @param context 系统上下文
   */
  public static void shareToWeixin(Context context, String weixinShareActivity)
  {
    if (!AppInfoUtil.isAppInstalled("com.tencent.mm"))
    {
      Toast.makeText(context, "你的微信版本过低或没安装微信。", Toast.LENGTH_LONG).show();
    }
    else
    {
      // 检测微信版本，版本过低则提示，否则打开微信
      IWXAPI weixinAPI = WXAPIFactory.createWXAPI(context, StringCrypt.getKeyA(), false);
      // The app is registered under the key from StringCrypt.getKeyA() before getWXAppSupportAPI
      // is queried.
      weixinAPI.registerApp(StringCrypt.getKeyA());
      if (weixinAPI.getWXAppSupportAPI() < 570425345)
      {
        Toast.makeText(context, "你的微信版本过低或没安装微信。", Toast.LENGTH_LONG).show();
      }
      else
      {
        WeixinLauncher.launchWeixin(context, weixinShareActivity);
      }
    }
  }

}
