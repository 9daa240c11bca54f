/*
 * A ProgressDialogTask whose process step only updates SettingStore, keeping the activity it was
 * built for as host. The comic-history flag only ever goes from empty to not empty here.
 */
package com.renvozo.facemytest1;

import android.app.Activity;
import android.content.Context;

import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.widget.ProgressDialogTask;

/**
 * Comic mode: takes the face of the picture or head just chosen, as FaceConfirmExitTask does for
 * an album picture, so the comic history is no longer empty.
 */
class FaceAnalyzeTask extends ProgressDialogTask {
    final Activity host;

    FaceAnalyzeTask(Activity host, Context context, boolean isString, String msg) {
        super(context, isString, msg);
        this.host = host;
    }

    public void process() {
        // Checked before writing, so the setting is written only while it is still marked empty.
        if (SettingStore.getInstance().isComicHistoryEmpty()) {
            SettingStore.getInstance().setComicHistoryEmpty(false);
        }
    }
}
