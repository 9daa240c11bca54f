/*
 * Timer task that gets the InputMethodManager from the text field's context and keeps it on the
 * activity. It then asks the manager to show the soft keyboard for textEdit with no flags.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class SoftInputShowTask extends TimerTask {
    final SinaOrQzoneShareActivity activity;

    SoftInputShowTask(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputMethodManager =
                (InputMethodManager) activity.textEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.inputMethodManager.showSoftInput(activity.textEdit, 0);
    }
}
