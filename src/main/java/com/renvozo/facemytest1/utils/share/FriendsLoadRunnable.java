/*
 * Runs one friend search for AtFriendsActivity's current responseKey on a worker thread. It uses
 * the stored Weibo token and uid, loading them from WeiboAuthPrefs when either is null. The names
 * found go into friendNames and handler message 1 is sent; if the typed key changed meanwhile,
 * message 2 follows. isSearching stops a second thread from searching while one is running.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Message;

import com.renvozo.util.log.LogUtil;

import java.util.ArrayList;

/**
 * 按输入的关键字搜索好友的线程
 */
class FriendsLoadRunnable implements Runnable 
{

  final AtFriendsActivity activity;

  FriendsLoadRunnable(AtFriendsActivity activity)
  {
    this.activity = activity;
  }

  public void run() 
  {
    if (!activity.isSearching) 
    {
      try 
      {
        activity.isSearching = true;
        // requestKey records which key this run searched, for the comparison in the finally block.
        activity.requestKey = activity.responseKey;
    
        if (activity.token == null || activity.uid == null) {
            activity.token = WeiboAuthPrefs.getToken(activity.getApplicationContext()).getToken();
            activity.uid = WeiboAuthPrefs.getUid(activity.getApplicationContext());
          }
    
          ArrayList<String> names = ShareHelper.searchAtUsers( activity.getApplicationContext(),
                                                               activity.token, activity.responseKey);
    
          activity.friendNames = names.toArray(new String[names.size()]);
          LogUtil.log("friend", "friends.length-->" + activity.friendNames.length);
          Message msg = new Message();
          msg.what = 1;
          activity.handler.sendMessage(msg);
    
      }
      catch (Exception e) 
      {
        LogUtil.logException(e);
      }
      finally 
      {
        activity.isSearching = false;
        // This compares references, and the text watcher stores a new String on every change, so
        // any edit during the search counts, even one back to the same text. It also runs when the
        // search threw.
        if (activity.requestKey != activity.responseKey) 
        {
          Message msg = new Message();
          msg.what = 2;
          activity.handler.sendMessage(msg);
        }
      }
    }
  }
}
