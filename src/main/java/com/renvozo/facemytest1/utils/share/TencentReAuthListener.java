/*
 * UI listener for a Tencent re-authorization. An error shows its message in a short toast, cancel
 * does nothing, and a completed response is passed to onResult, which does nothing here and can be
 * overridden.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentReAuthListener implements IUiListener 
{
  Context context=null;
  public TencentReAuthListener(Context context)
  {
    this.context = context;
  }
  @Override
  public void onCancel() 
  {
  }

  @Override
  public void onComplete(JSONObject response)
  {
      onResult(response);
  }
  
  protected void onResult(JSONObject response)
  {
    
  }
  @Override
  public void onError(UiError e) 
  {
    Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
  }

}
