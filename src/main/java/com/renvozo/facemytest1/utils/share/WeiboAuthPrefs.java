/*
 * Static helpers that keep a Weibo session in the "com_weibo_sdk_android" SharedPreferences:
 * token, expiry time, uid and userName. The getters return "" or 0 for missing values, never null.
 * FriendsLoadRunnable reads the token and uid from here, and WeiboAuthCallback writes them after a
 * login.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 封装SharePreference
 */
public class WeiboAuthPrefs 
{

    public static void clearSession(Context context) 
    {
      SharedPreferences prefs = context.getSharedPreferences( "com_weibo_sdk_android",
                                                              Context.MODE_APPEND);
      SharedPreferences.Editor editor = prefs.edit();
      editor.clear();
      editor.commit();
    }

    public static void saveSession(Context context, Oauth2AccessToken token, String uId) 
    {
      // Clearing first also removes a saved userName, so saveUserName must be called after
      // saveSession, as WeiboAuthCallback does.
      clearSession(context);

      SharedPreferences prefs = context.getSharedPreferences( "com_weibo_sdk_android",
                                                              Context.MODE_APPEND);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("token", token.getToken());
      editor.putLong("expiresTime", token.getExpiresTime());
      editor.putString("uid", uId);
      editor.commit();
    }
	
    public static void saveUserName(Context context, String userName) 
    {
      SharedPreferences prefs = context.getSharedPreferences( "com_weibo_sdk_android",
                                                              Context.MODE_APPEND);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("userName", userName);
      editor.commit();
    }

    public static Oauth2AccessToken getToken(Context context) 
    {
      // With no saved session this returns a token holding "" and expiry 0, not null, so callers
      // must check validity rather than null.
      Oauth2AccessToken mToken = new Oauth2AccessToken();
      SharedPreferences prefs = context.getSharedPreferences( "com_weibo_sdk_android",
                                                              Context.MODE_APPEND);
      mToken.setToken(prefs.getString("token", ""));
      mToken.setExpiresTime(prefs.getLong("expiresTime", 0));
      return mToken;
    }
    
    public static String getUserName(Context context) 
    {
      SharedPreferences prefs = context.getSharedPreferences( "com_weibo_sdk_android",
                                                              Context.MODE_APPEND);
      return prefs.getString("userName", "");
    }
    public static String getUid(Context context) 
    {
        SharedPreferences prefs = context.getSharedPreferences( "com_weibo_sdk_android",
                                                                Context.MODE_APPEND);
        return prefs.getString("uid", "");
      }

}
