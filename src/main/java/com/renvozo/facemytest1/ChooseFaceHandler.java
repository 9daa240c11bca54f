/*
 * Handles messages on the choose-face screen's handler. Code 1, the value UpdateAllReceiver sends
 * through the activity's handler, reloads the material list. Other codes go only to the base
 * Handler.
 */
package com.renvozo.facemytest1;

import android.os.Handler;
import android.os.Message;

class ChooseFaceHandler extends Handler {
    final ChooseFaceActivity activity;

    ChooseFaceHandler(ChooseFaceActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The fragment may not be attached yet, so the reload is skipped instead of
                // throwing.
                if (activity.listFragment != null)
                    activity.listFragment.reloadMaterials();
                break;
        }
        super.handleMessage(msg);
    }
}
