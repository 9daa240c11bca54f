/*
 * Asks the user to confirm a camera correction preview with right, wrong and close buttons, each
 * forwarded to the host's PreviewListener; the dialog never dismisses itself. Back and outside
 * touches cannot cancel it, SearchKeyListener swallows the search key, and FocusRunnable moves
 * focus to the right button one second after creation.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.renvozo.facemytest1.R;

public class CorrectPreviewDialog extends DialogFragment implements View.OnClickListener {

    private final static String TAG = CorrectPreviewDialog.class.getSimpleName();

    private PreviewListener listener;

    private ImageButton closeButton;
    /**
     * Package-private because FocusRunnable reads it after the delay.
     */
    Button rightButton;
    private Button wrongButton;

    public static CorrectPreviewDialog newInstance() {
        return new CorrectPreviewDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PreviewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + "Activity must implement AlertDialogFragmentListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this set, the back key cannot dismiss the dialog, so the host must close it from a
        // listener callback.
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                listener.onCameraCorrectConfirmed(CorrectPreviewDialog.this);
                break;
            case R.id.btn_wrong:
                // Unlike the other two callbacks, this one does not receive the dialog.
                listener.onCameraIncorrect();
                break;
            case R.id.correct_close:
                listener.onDialogClosed(CorrectPreviewDialog.this);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FF_Dialog_NO_Frame);
        dialog.setContentView(R.layout.camera_correct_preview);
        rightButton = (Button) dialog.findViewById(R.id.btn_right);
        wrongButton = (Button) dialog.findViewById(R.id.btn_wrong);
        closeButton = (ImageButton) dialog.findViewById(R.id.correct_close);
        closeButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
        // The Handler posts to the thread creating the dialog, normally the main thread, so the
        // focus change runs there after 1000 ms.
        new Handler().postDelayed(new FocusRunnable(CorrectPreviewDialog.this), 1000);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new SearchKeyListener(CorrectPreviewDialog.this));
        return dialog;
    }
}
