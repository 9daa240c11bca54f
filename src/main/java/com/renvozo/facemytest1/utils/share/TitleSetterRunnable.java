/*
 * Sets the activity's top bar TextView to the given title. Because it touches views, it must run
 * on the UI thread.
 */
package com.renvozo.facemytest1.utils.share;

import android.widget.TextView;

import com.renvozo.facemytest1.R;

class TitleSetterRunnable implements Runnable {
    final SinaOrQzoneShareActivity activity;
    final String title;

    TitleSetterRunnable(SinaOrQzoneShareActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void run() {
        TextView titleBar = (TextView) activity.findViewById(R.id.topbar_title);
        titleBar.setText(title);
    }
}
