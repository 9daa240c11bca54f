/*
 * When run, logs, returns RESULT_OK with the activity's sinaFocusText and sinaUserId as extras,
 * then finishes. The result is set before finish so the caller receives it.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;

class SetResultRunnable implements Runnable {
    final SinaOrQzoneShareActivity activity;

    SetResultRunnable(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtil.debug("SinaOrQzoneShareActivity", "setResult");
        Intent data = new Intent();
        data.putExtra("sinaFocusText", activity.sinaFocusText);
        data.putExtra("sinaUserId", activity.sinaUserId);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
