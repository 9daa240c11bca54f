/*
 * Shows a three-button dialog for picking the front or back camera for correction and passes the
 * choice to the host activity, which must implement CorrectChooseListener. The front and back
 * buttons only call the listener and leave dismissing to it; cancel dismisses the dialog itself.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.camera.CameraFacingManager;

public class CorrectChooseDialog extends DialogFragment implements View.OnClickListener {

    private final static String TAG = CorrectChooseDialog.class.getSimpleName();

    private CorrectChooseListener listener;

    private Button frontButton;
    private Button backButton;
    private Button cancelButton;

    public static CorrectChooseDialog newInstance() {
        return new CorrectChooseDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming its class.
            listener = (CorrectChooseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + "Activity must implement AlertDialogFragmentListener.");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_correct_front:
                listener.onFrontSelected(CorrectChooseDialog.this);
                break;
            case R.id.btn_correct_back:
                listener.onBackSelected(CorrectChooseDialog.this);
                break;
            case R.id.btn_cancel:
                CorrectChooseDialog.this.dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_backDimEnable);
        dialog.setContentView(R.layout.camera_correct_choose);
        frontButton = (Button) dialog.findViewById(R.id.btn_correct_front);
        backButton = (Button) dialog.findViewById(R.id.btn_correct_back);
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

        frontButton.setOnClickListener(this);
        // With fewer than two cameras the front option is hidden, leaving back and cancel.
        if (CameraFacingManager.getInstance().getCameraCount() < 2)
            frontButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Touches outside the dialog do not close it; the back key is not blocked here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
