/*
 * UI-thread Runnable that shows a fixed long toast when the account is already followed.
 */
package com.renvozo.facemytest1.app;

import android.widget.Toast;

import com.renvozo.util.app.BaseApplication;

final class FollowedToastTask implements Runnable {

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), "你已经关注啦！", Toast.LENGTH_LONG).show();
    }

}
