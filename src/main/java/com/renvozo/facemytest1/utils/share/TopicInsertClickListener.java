/*
 * Inserts an empty ## pair at the cursor and places the cursor between the two marks, so typing
 * goes inside the topic. It closes faceGrid first if it is shown, and refuses with a toast once
 * textLength reaches 140.
 */
package com.renvozo.facemytest1.utils.share;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renvozo.facemytest1.R;

class TopicInsertClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    TopicInsertClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.textLength < 140) {
            if (activity.isFaceGridShown) {
                activity.faceGrid.setVisibility(View.GONE);
                activity.isFaceGridShown = false;
                activity.inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            activity.textEdit.getEditableText().insert(activity.textEdit.getSelectionStart(), "##");
            // Inserting at 5 leaves the cursor at 7; stepping back to 6 puts it between the marks.
            activity.textEdit.setSelection(activity.textEdit.getSelectionStart() - 1);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.share_max_length), Toast.LENGTH_LONG).show();
        }
    }
}
