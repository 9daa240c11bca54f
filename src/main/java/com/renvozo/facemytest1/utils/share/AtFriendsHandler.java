/*
 * Handles the messages that update the mention list, on the Looper thread where the handler was
 * created. Code 2 starts FriendsLoadRunnable on a new thread. Code 1 rebuilds the list adapter
 * from the activity's friendNames. Code 3 puts the existing friendsAdapter back. Each case works
 * directly on the activity's shared fields.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;

class AtFriendsHandler extends Handler {
	final AtFriendsActivity activity;

    AtFriendsHandler(AtFriendsActivity atFriendsActivity) {
        super();
        this.activity = atFriendsActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2:
            	new Thread(new FriendsLoadRunnable(this.activity)).start();
                break;
            case 1:
            	LogUtil.info("queue", "handle atTest = " + this.activity.requestKey + " keyTest = " + this.activity.responseKey);
            	// only the result of the latest request is shown
            	 if (activity.requestKey == activity.responseKey) {
                 	// Null friendNames shows the blank placeholder adapter; a non-empty array gets
                 	// an AtFriendsAdapter; an empty array shows the placeholder and a "no such
                 	// following" toast.
                 	if (activity.friendNames == null) {
                 		activity.friendsAdapter = new ArrayAdapter(activity, R.layout.share_at_listview,
                 				activity.adapterData);
                 		activity.friendsList.setAdapter(activity.friendsAdapter);
                 	} else {
                 	if (activity.friendNames.length > 0) {
                 		activity.friendsList.setAdapter(new AtFriendsAdapter(activity, activity));
                 	} else {
                         activity.friendsAdapter = new ArrayAdapter(activity, R.layout.share_at_listview, activity.adapterData);
                 		activity.friendsList.setAdapter(activity.friendsAdapter);
                 		Toast.makeText(activity.getApplicationContext(), R.string.share_nosuchFollowing,
                 			Toast.LENGTH_SHORT).show();
                 	}
                 	}
                 }
                
                break;
            case 3:
            	activity.friendsList.setAdapter(activity.friendsAdapter);
                break;
        }
        // Runs after every case, unknown codes included; the base Handler implementation does
        // nothing.
        super.handleMessage(message);
    }
}
