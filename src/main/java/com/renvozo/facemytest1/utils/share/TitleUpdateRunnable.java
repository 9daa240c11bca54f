/*
 * Reads the nickname from the response through ShareUtil.getNickname and writes it into the top
 * bar title. A null or empty nickname leaves the title unchanged.
 */
package com.renvozo.facemytest1.utils.share;

import android.widget.TextView;

import com.renvozo.facemytest1.R;

class TitleUpdateRunnable implements Runnable {
    final TitleUpdateListener parent;
    final String response;

    TitleUpdateRunnable(TitleUpdateListener parent, String response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        String nickname = ShareUtil.getNickname(response);
        if (nickname != null && !"".equals(nickname)) {
            TextView titleBar = (TextView) parent.activity.findViewById(R.id.topbar_title);
            titleBar.setText(nickname);
        }
    }
}
