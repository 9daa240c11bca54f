/*
 * Shows a dialog with a button that opens LittleSecretActivity and a close icon, both routed
 * through the fragment's single onClick handler. A tap outside the dialog does not close it.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.setting.LittleSecretActivity;
import com.renvozo.facemytest1.utils.ActivityTransitions;

/**
 * 小秘密页面
 */
public class SecretDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = SecretDialogFragment.class.getSimpleName();
    private ImageView closeView;
    private Button secretButton;

    /**
     * 跳转LittleSecretActivity到小秘密页面
     */
    private void jumpToSecret() {
        // The dialog is dismissed before the new activity starts, and the slide-in transition is
        // applied right after startActivity for that launch.
        dismissDialog();
        startActivity(new Intent(getActivity(), LittleSecretActivity.class));
        ActivityTransitions.slideInFromBottom(getActivity());
    }

    private void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two wired in onCreateDialog are ignored.
        switch (v.getId()) {
            case R.id.goToSecret:
                getActivity();
                jumpToSecret();
                return;
            case R.id.close:
                dismissDialog();
                return;
            default:
                return;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are looked up on the dialog itself; both ids must exist in little_secret_dialog,
        // or setting the listeners throws.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_backDimEnable);
        dialog.setContentView(R.layout.little_secret_dialog);
        this.closeView = ((ImageView) dialog.findViewById(R.id.close));
        this.secretButton = ((Button) dialog.findViewById(R.id.goToSecret));
        this.secretButton.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
