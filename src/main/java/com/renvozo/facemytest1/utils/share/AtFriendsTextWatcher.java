/*
 * Watches the search box of AtFriendsActivity and decides which list it shows. Empty text shows
 * recentNames. Other text shows a single "@key" row and starts a FriendsLoadRunnable thread that
 * runs the search. Only onTextChanged does work; the other two callbacks are empty.
 */
package com.renvozo.facemytest1.utils.share;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.renvozo.facemytest1.R;

public class AtFriendsTextWatcher implements TextWatcher 
{

  final AtFriendsActivity activity;

  public AtFriendsTextWatcher(AtFriendsActivity activity2) 
  {
    activity = activity2;
  }

  @Override
  public void afterTextChanged(Editable s) 
  {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) 
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) 
  {
    // Text containing "@" is refused by dropping each "@" and moving the cursor to the new end.
    // setText re-enters this watcher with the text left.
    if (s.toString().contains("@")) 
    {
      activity.searchEdit.setText(s.toString().replace("@", ""));
      Toast.makeText( activity.getApplicationContext(),
                      R.string.share_noat, Toast.LENGTH_SHORT).show();
      activity.searchEdit.setSelection(activity.searchEdit.length());
    }
    else 
    {
      // responseKey always holds the latest text. FriendsLoadRunnable reads it to search and
      // compares it afterwards to tell whether the text changed while the search ran.
      activity.responseKey = activity.searchEdit.getText().toString();

      if (activity.responseKey.trim().length() <= 0) 
      {
        activity.friendsAdapter = new ArrayAdapter<String>(  activity,
                                                      R.layout.share_at_listview,
                                                      activity.recentNames);
        activity.friendsList.setAdapter(activity.friendsAdapter);
      }
      else 
      {
        // The shared adapterData array is reused, so slot 0 is overwritten; typing "li" gives the
        // single row "@li".
        activity.adapterData[0]="@" + activity.responseKey;
        activity.friendsAdapter = new ArrayAdapter<String>(activity,
                                                      R.layout.share_at_listview,
                                                      activity.adapterData);
        activity.friendsList.setAdapter(activity.friendsAdapter);
        // A thread is started on every change. While one search runs, FriendsLoadRunnable's
        // isSearching flag makes the new threads return at once.
        new Thread(new FriendsLoadRunnable(activity)).start();
      }
    }
  }
}
