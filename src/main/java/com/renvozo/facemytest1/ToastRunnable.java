/*
 * Shows a toast with fixed text and duration on the given activity when run. Wrapping it as a
 * Runnable lets the toast be posted to whichever thread runs it.
 */
package com.renvozo.facemytest1;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final AppBaseFragmentActivity activity;
    final CharSequence text;
    final int duration;

    ToastRunnable(AppBaseFragmentActivity act, CharSequence text, int duration) {
        this.activity = act;
        this.text = text;
        this.duration = duration;
    }

    public void run() {
        Toast.makeText(activity, text, duration).show();
    }
}
