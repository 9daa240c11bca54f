/*
 * Opens AtFriendsActivity from the share screen through startActivityForResult with request code
 * 0, so the share activity can receive a result when it closes.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Intent;
import android.view.View;

class AtFriendsClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    AtFriendsClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AtFriendsActivity.class);
        activity.startActivityForResult(intent, 0);
    }
}
