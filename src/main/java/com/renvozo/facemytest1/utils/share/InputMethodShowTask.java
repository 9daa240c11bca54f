/*
 * Timer task that gets the InputMethodManager from the search field's context and stores it on the
 * AtFriendsActivity. It then toggles the soft keyboard with no show flags and HIDE_IMPLICIT_ONLY
 * as the hide flag.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class InputMethodShowTask extends TimerTask {
    final AtFriendsActivity activity;

    InputMethodShowTask(AtFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputManager = (InputMethodManager) activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
