/*
 * Shows a non-cancelable, frameless dialog with a start button and a close button, and forwards
 * each tap to the host activity, which must implement CorrectStartListener. The dialog never
 * dismisses itself; back, touches outside and the search key are all blocked, so the host decides
 * when it closes.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.renvozo.facemytest1.R;

public class CorrectStartDialog extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = CorrectStartDialog.class.getSimpleName();
    private ImageButton closeButton;
    private Button startButton;
    private CorrectStartListener listener;

    public static CorrectStartDialog newInstance() {
        return new CorrectStartDialog();
    }

    /**
     * The cast fails at attach time if the host doesn't implement CorrectStartListener, rather
     * than later on a click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CorrectStartListener) activity;
        } catch (ClassCastException e) {
            // The calling activity did not implement the callback.
            throw new ClassCastException(activity.getClass().getName()
                    + "Activity must implement AlertDialogFragmentListener.");
        }
    }

    /**
     * Both buttons pass this dialog to the host, which is responsible for dismissing it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.correct_close:
            listener.onDialogClosed(this);
            break;

        case R.id.btn_start_correct:
            listener.onStartCorrect(this);
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this set, the back key cannot dismiss the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The buttons come from the dialog's own content view, so the listeners are wired here and
        // not in onCreateView.
        final Dialog dialog = new Dialog(getActivity(),
                R.style.FF_Dialog_NO_Frame);
        dialog.setContentView(R.layout.camera_correct_start);

        startButton = (Button) dialog.findViewById(R.id.btn_start_correct);
        closeButton = (ImageButton) dialog.findViewById(R.id.correct_close);

        closeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new CorrectStartKeyListener(this));
        return dialog;
    }

}
