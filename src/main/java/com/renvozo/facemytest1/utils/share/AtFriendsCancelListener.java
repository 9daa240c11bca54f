/*
 * Back (cancel) button handler that finishes AtFriendsActivity with RESULT_CANCELED and an empty
 * Intent, so the caller gets no "name" extra.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 取消（返回）按钮监听
 */
class AtFriendsCancelListener implements View.OnClickListener 
{

  final AtFriendsActivity activity;

  AtFriendsCancelListener(AtFriendsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) 
  {
    Intent data = new Intent();
    activity.setResult(Activity.RESULT_CANCELED, data);
    activity.finish();
  }
}
