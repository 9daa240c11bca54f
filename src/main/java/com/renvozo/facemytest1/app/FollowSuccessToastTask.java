/*
 * UI-thread Runnable that shows a fixed long toast after a follow request returns "success".
 */
package com.renvozo.facemytest1.app;

import android.widget.Toast;

import com.renvozo.util.app.BaseApplication;

final class FollowSuccessToastTask implements Runnable {

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), "关注成功！", Toast.LENGTH_LONG).show();
    }

}
