/*
 * On dialog cancel, starts a WeiboCancelThread that cancels the Weibo share request.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.DialogInterface;

final class WeiboCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        new WeiboCancelThread(this).start();
    }
}
