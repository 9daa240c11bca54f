/*
 * Fills AtFriendsActivity's list from the recent-name cache on a worker thread. With a readable
 * cache it makes the loaded queue the recentQueue, builds recentNames newest first with an adapter
 * over them, and sends handler message 3. With no cache file it prepares a one-row adapter holding
 * an empty string, sends message 3 and starts the timer.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Message;
import android.widget.ArrayAdapter;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;

/**
 * 检查是否有缓存
 */
class CacheLoadRunnable implements Runnable 
{

  final AtFriendsActivity activity;

  CacheLoadRunnable(AtFriendsActivity activity)
  {
    this.activity = activity;
  }

  public void run() 
  {
    if (activity.contactsCache.hasCache()) 
    {
        
      RecentNameQueue queue = activity.contactsCache.loadQueue();
      
      // An unreadable cache file is deleted and the list reset, then the timer starts.
      if( queue == null )
      {// 如果读取的queue是空的
        LogUtil.log("queue", "cache exist,read = null");
        activity.recentQueue.clear();
        activity.contactsCache.deleteQueue();
        activity.startTimer();
      }
      else
      {
        LogUtil.log("queue", "cache exist,read != null");
        activity.recentQueue = queue;
        // toArray returns null for an empty queue or out-of-range fields, which sends control to
        // the delete branch below.
        String[] strArray = activity.recentQueue.toArray();
    
        LogUtil.log("queue", "getStrArray=" + strArray );
    
        if (strArray != null) 
        {
          activity.recentNames = strArray;
          // The adapter is only built here, off the UI thread; this method does not set it on the
          // list, it just sends message 3.
          activity.friendsAdapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview, activity.recentNames);
    
          Message msg = new Message();
          msg.what = 3;
          activity.handler.sendMessage(msg);
        }
        else 
        {
          activity.recentQueue.clear();
          activity.contactsCache.deleteQueue();
          activity.startTimer();
        }
      }
      
    }
    else 
    {
        LogUtil.log("queue", "cache not exists");
        // adapterData is replaced by a fresh one-slot array; the text watcher and the clear
        // listener later write the typed key into slot 0.
        activity.adapterData = new String[1];
        activity.adapterData[0]="";
      activity.friendsAdapter = new ArrayAdapter<String>(activity, R.layout.share_at_listview,activity.adapterData);
      Message msg = new Message();
      msg.what = 3;
      activity.handler.sendMessage(msg);
      activity.startTimer();
    }
  }
}
