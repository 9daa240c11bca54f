/*
 * Closes the share screen by calling finish on the activity it was built with.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    FinishClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
