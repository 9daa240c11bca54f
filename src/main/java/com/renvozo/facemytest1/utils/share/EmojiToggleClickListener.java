/*
 * Switches between the soft keyboard and faceGrid, with isFaceGridShown as the current state.
 * Opening hides the keyboard and schedules DelayedShowTask for 100 ms later, so the grid appears
 * through message 4128 rather than in this call. Closing hides the grid at once and toggles the
 * keyboard.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;

class EmojiToggleClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    EmojiToggleClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFaceGridShown) {
            activity.inputMethodManager.hideSoftInputFromWindow(activity.textEdit.getWindowToken(), 0);
            Timer timer = new Timer();
            timer.schedule(new DelayedShowTask(this), 100);
        } else {
            activity.inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
            activity.faceGrid.setVisibility(View.GONE);
            activity.isFaceGridShown = false;
        }
    }
}
