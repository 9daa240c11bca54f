/*
 * Clear button handler: empties the search box and the typed-key slot adapterData[0], then binds a
 * fresh adapter over recentNames so the list shows recent names again.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;
import android.widget.ArrayAdapter;

import com.renvozo.facemytest1.R;

/**
 * 清除按钮监听
 */
class AtFriendsClearListener implements View.OnClickListener 
{

  final AtFriendsActivity activity;

  AtFriendsClearListener(AtFriendsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) 
  {
    activity.searchEdit.setText("");
    activity.adapterData[0]="";
    activity.friendsAdapter = new ArrayAdapter<String>( activity,
                                                  R.layout.share_at_listview,
                                                  activity.recentNames);
    activity.friendsList.setAdapter(activity.friendsAdapter);
  }
}
