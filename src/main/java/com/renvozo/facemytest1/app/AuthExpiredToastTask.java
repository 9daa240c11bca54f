/*
 * Runnable posted to the UI thread when a follow request gets the login-expired reply. It shows a
 * fixed long toast, then runs the given authorization callback.
 */
package com.renvozo.facemytest1.app;

import android.widget.Toast;

import com.renvozo.facemytest1.utils.share.ActionCallback;
import com.renvozo.util.app.BaseApplication;

final class AuthExpiredToastTask implements Runnable {

    final ActionCallback authorization;

    AuthExpiredToastTask(ActionCallback authorization) {
        this.authorization = authorization;
    }

    @Override
    public void run() {
        Toast.makeText(BaseApplication.getApplication(), "授权已失效，请重新登录", Toast.LENGTH_LONG).show();
        authorization.perform();
    }

}
