package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.renvozo.facemytest1.R;

/**
 * Tells how to follow the WeChat account: copy its name, or copy it and open WeChat. The host
 * activity must implement AboutDialogListener.
 */
public class TipsDialogFragment extends DialogFragment implements View.OnClickListener {

    private AboutDialogListener listener;

    public static TipsDialogFragment newInstance() {
        return new TipsDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (AboutDialogListener) activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tips_copy:
                listener.onTipsConfirmed(this);
                break;
            case R.id.btn_tips_weixin:
                listener.onWeixinTipsConfirmed(this);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_backDimEnable);
        dialog.setContentView(R.layout.dialog_weixin_tips);
        dialog.findViewById(R.id.btn_tips_copy).setOnClickListener(this);
        dialog.findViewById(R.id.btn_tips_weixin).setOnClickListener(this);
        return dialog;
    }
}
