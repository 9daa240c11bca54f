/*
 * Callbacks for the tips dialog's two confirm actions, each given the dialog so it can be
 * dismissed.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.DialogFragment;

/**
 * Implemented by the activity hosting TipsDialogFragment. Each call passes the dialog so the host
 * can dismiss it.
 */
public interface AboutDialogListener {

    void onTipsConfirmed(DialogFragment dialog);

    void onWeixinTipsConfirmed(DialogFragment dialog);
}
