/*
 * Runs under a progress dialog before face confirmation ends. It resets the comic-history-empty
 * flag if it is set, then lets the activity finish the confirmation.
 */
package com.renvozo.facemytest1;

import android.content.Context;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.widget.ProgressDialogTask;

class FaceConfirmExitTask extends ProgressDialogTask {
    final FaceConfirmActivity activity;

    FaceConfirmExitTask(FaceConfirmActivity activity, Context context, boolean isString, String msg) {
        super(context, isString, msg);
        this.activity = activity;
    }

    public void process() {
        // The store is written only when the flag is currently true, so a false flag causes no
        // write.
        if (SettingStore.getInstance().isComicHistoryEmpty()) {
            SettingStore.getInstance().setComicHistoryEmpty(false);
        }
        activity.finishConfirm();
    }
}
