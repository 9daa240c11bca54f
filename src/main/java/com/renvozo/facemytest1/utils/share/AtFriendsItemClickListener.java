/*
 * Handles a tap on a list row: reads the row's text, strips the first "@", records the name in
 * recentQueue and finishes AtFriendsActivity with the name in the "name" extra. Rows whose text is
 * blank are ignored.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvozo.util.log.LogUtil;

/**
 * 当@选项被点击时
 */
class AtFriendsItemClickListener implements AdapterView.OnItemClickListener 
{

  final AtFriendsActivity activity;

  AtFriendsItemClickListener(AtFriendsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  {
    try 
    {
      int curVisibleIndex = activity.friendsList.getFirstVisiblePosition();
      // getChildAt counts only rows on screen, so the adapter position is shifted by the first
      // visible position; position 12 with row 10 at the top is child 2.
      TextView item = (TextView) activity.friendsList.getChildAt(position - curVisibleIndex);
      String nickName = item.getText().toString();

      if (item.getText().toString().trim().length() > 0) 
      {
        nickName = nickName.replaceFirst("@", "");
        
        activity.recentQueue.add(nickName);
        
        Intent data = new Intent();
        data.putExtra("name", nickName);
        activity.setResult(0, data);
        activity.finish();
      }
    }
    catch (Exception e) 
    {
      LogUtil.logException(e);
    }

  }
}
