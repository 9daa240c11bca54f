/*
 * Keeps the share activity's counter in step with textEdit. beforeTextChanged snapshots the whole
 * text. afterTextChanged recounts it and, when it is over the limit, rewrites the text through
 * EmojiUtil.parseEmoji and moves the cursor to the end. Counting depends on shareType.
 */
package com.renvozo.facemytest1.utils.share;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvozo.facemytest1.R;
import com.renvozo.widget.ToastUtils;

/**
 * Stores the counted length in textLength after each edit and shows 140 minus it. Edits that
 * push it past 140 are rolled back.
 */
class ContentWatcher implements TextWatcher {
    private int selectionStart;
    private int selectionEnd;
    private String previousText;
    final SinaOrQzoneShareActivity activity;

    ContentWatcher(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (activity.shareType == 1002) {

            // For shareType 1002 each Java char counts as one.
            activity.textLength = activity.textEdit.getText().toString().length();

        } else {

            // two length units count as one character, rounded up
            int len = ShareUtil.getTextLength(activity.textEdit.getText().toString());
            // For len 7: 7 / 2 + 7 % 2 = 3 + 1 = 4.
            activity.textLength = len / 2 + len % 2;
        }

        // The counter goes negative past the limit, for example -5 at 145; the setText below
        // re-enters this watcher and recounts.
        activity.textNumView.setText("" + (140 - activity.textLength));

        selectionStart = activity.textEdit.getSelectionStart();
        selectionEnd = activity.textEdit.getSelectionEnd();
        if (activity.textLength > 140) {
            ToastUtils.show(activity.getString(R.string.share_max_length));
            // With a selection range, the span from one before selectionStart up to selectionEnd
            // is deleted and the rest is set back. With a bare cursor, the text reverts to the
            // snapshot from beforeTextChanged.
            if (selectionStart != selectionEnd) {
                editable.delete(selectionStart - 1, selectionEnd);
                activity.textEdit.setText(EmojiUtil.parseEmoji(activity
                        .getApplicationContext(), editable.toString()));
            } else {
                activity.textEdit.setText(EmojiUtil.parseEmoji(activity
                        .getApplicationContext(), previousText));
            }
            activity.textEdit.setSelection(activity.textEdit.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        // The snapshot is taken before every change, including those made by the rollback's own
        // setText.
        previousText = activity.textEdit.getText().toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }
}
