/*
 * Base listener for Tencent API requests that turns every outcome into onResult(message, code):
 * the response JSON text with 0, or an exception message with -1. A response whose "ret" is 100030
 * skips onResult; instead, if reAuthOnExpired is set and the activity still exists,
 * re-authorization is posted to its UI thread. With cacheResult set, a ret of 0 stores the JSON in
 * PrefsUtils "ShareData" under the scope name.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.util.Log;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.renvozo.util.prefs.PrefsUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentRequestCallback implements IRequestListener 
{
  /**
   * weak ref, don't leak
   */
  protected WeakReference activityRef = null;
  String scope = "all";
  private boolean cacheResult = false;
  private boolean reAuthOnExpired = false;
  
  public TencentRequestCallback(Activity activity, String scope, boolean cacheResult, boolean reAuthOnExpired)
  {
    activityRef = new WeakReference(activity);
    this.scope = scope;
    this.cacheResult = cacheResult;
    this.reAuthOnExpired = reAuthOnExpired;
  }

  @Override
  public void onComplete(JSONObject response, Object state) 
  {
    try 
    {
      int ret = response.getInt("ret");
      
      // 100030: 需要重新授权
      if(ret == 100030 )
      {
        if(reAuthOnExpired && activityRef != null && activityRef.get() != null)
        {
          TencentReAuthRunnable runnable = new TencentReAuthRunnable(this);
          ((Activity)activityRef.get()).runOnUiThread(runnable);
        }
      }
      else
      {
        // Non-zero ret values other than 100030 still reach onResult with code 0, so subclasses
        // must read "ret" from the JSON themselves.
        if( ret == 0 && cacheResult)
        {
          PrefsUtils.putString( "ShareData",
                           scope,
                           response.toString() );
        }
        
        onResult(response.toString(), 0);
      }
    }
    catch (JSONException e) 
    {
      // A response without an integer "ret" ends here: it is logged and onResult is never called.
      e.printStackTrace();
      Log.e("sharetest", response.toString());
    }
  }

  @Override
  public void onConnectTimeoutException(ConnectTimeoutException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onHttpStatusException(HttpStatusException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onIOException(IOException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onJSONException(JSONException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onMalformedURLException(MalformedURLException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onNetworkUnavailableException(NetworkUnavailableException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onSocketTimeoutException(SocketTimeoutException e, Object state)
  {
    onResult(e.getMessage(), -1);
  }

  @Override
  public void onUnknowException(Exception e, Object state)
  {
    onResult(e.getMessage(), -1);
  }
  /**
   * val: -1->网络或请求错误  0->请求返回的数据
   */
  protected void onResult(String message, int val)
  {
  }

}
