/*
 * Turns a broadcast carrying a true "updateAll" extra into message 1 on the choose-face activity's
 * handler. ChooseFaceHandler treats that code as a material reload. A missing extra counts as
 * false, and every receipt is trace-logged first.
 */
package com.renvozo.facemytest1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.TraceLog;

class UpdateAllReceiver extends BroadcastReceiver {
    final ChooseFaceActivity activity;

    UpdateAllReceiver(ChooseFaceActivity activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        TraceLog.log("gwtest", "onReceive");
        if (intent.getBooleanExtra("updateAll", false)) {
            activity.handler.sendEmptyMessage(1);
        }
    }
}
