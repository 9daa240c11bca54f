/*
 * Starts a Tencent re-authorization for the callback's activity and scope. It passes
 * StringCrypt.getKeyB() to Tencent.createInstance and a TencentReAuthListener for the outcome;
 * TencentRequestCallback posts it to the UI thread.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.Tencent;

class TencentReAuthRunnable implements Runnable 
{
  final TencentRequestCallback listener;
  
  TencentReAuthRunnable( TencentRequestCallback listener)
  {
    this.listener = listener;
  }
  public void run() 
  {
    Tencent.createInstance(StringCrypt.getKeyB(), (Context) listener.activityRef.get()).reAuth( (Activity) listener.activityRef.get(),
                         listener.scope, new TencentReAuthListener(((Context) listener.activityRef.get())));
    
  }
  
}
