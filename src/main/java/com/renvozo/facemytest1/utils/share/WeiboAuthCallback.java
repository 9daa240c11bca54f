/*
 * Turns Weibo login dialog outcomes into onResult(text, code). Cancel gives -2, and dialog or SDK
 * errors give -1 with their message. A completed login with a valid token saves the token, expiry
 * and uid (plus userName when present) through WeiboAuthPrefs, then gives 1.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class WeiboAuthCallback implements WeiboAuthListener 
{
  private Context context;

  public WeiboAuthCallback(Context context)
  {
    this.context = context;
  }

  @Override
  public void onCancel() 
  {
    onResult("取消", -2);
  }
  
  @Override
  public void onComplete(Bundle values)
  {
    String token = values.getString("access_token");
    String expires_in = values.getString("expires_in");
    String uid = values.getString("uid");
    String userName = values.getString("userName");
    Oauth2AccessToken accessToken = new Oauth2AccessToken( token, expires_in);
    // A completed login whose token is not valid saves nothing and never calls onResult, so
    // subclasses get no callback for it.
    if (accessToken.isSessionValid()) 
    {
      //会话有效，保存会话
      WeiboAuthPrefs.saveSession(context, accessToken, uid);
      if(userName != null){
        WeiboAuthPrefs.saveUserName(context, userName);
      }
      onResult("登录成功", 1);
    }
    
  }

  @Override
  public void onError(WeiboDialogError e)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onWeiboException(WeiboException e)
  {
    onResult(e.getMessage(), -1);
  }
  
  /**
   * 可以覆盖此方法处理结果
   * code  -2->取消 -1->登录失败 1->登录成功  
   */
  protected void onResult(String jsonData, int code)
  {
  }

}
