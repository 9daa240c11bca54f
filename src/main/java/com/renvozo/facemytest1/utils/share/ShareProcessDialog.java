/*
 * Shows progress and then one outcome in a dialog. updateState shows one of four panels (progress,
 * success, failure, no new version), sets the button label and records resultState. The button
 * dismisses the dialog, and any dismissal hands resultState to the ShareProcessCallback through
 * DismissListener. While progress is shown, ProgressTicker can animate the bar through the shared
 * handler, progressValue and progressTicker fields.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.DpConverter;

public class ShareProcessDialog extends Dialog {
    private LinearLayout processLayout;
    private TextView successText;
    private TextView failText;
    private TextView noNewVersionText;
    ProgressBar progressBar;
    private Button controlButton;
    int resultState;
    int progressValue = 0;

    /**
     * Handler() binds to the Looper of the constructing thread, so ticker posts run on that
     * thread, which must have a Looper.
     */
    Handler handler = new Handler();
    Runnable progressTicker = new ProgressTicker(this);
    ShareProcessCallback callback;

    public ShareProcessDialog(Context context, ShareProcessCallback call) {
        this(context, R.style.customDialog, call);
    }

    public ShareProcessDialog(Context context, int themeResId, ShareProcessCallback call) {
        super(context, themeResId);
        initView(context);
        callback = call;
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_process_dialog, null);
        processLayout = (LinearLayout) view.findViewById(R.id.ll_process);
        failText = (TextView) view.findViewById(R.id.tv_share_fail);
        successText = (TextView) view.findViewById(R.id.tv_share_success);
        noNewVersionText = (TextView) view.findViewById(R.id.tv_no_new_vesion);
        progressBar = (ProgressBar) view.findViewById(R.id.seekbar);
        progressBar.setMax(100);
        controlButton = (Button) view.findViewById(R.id.btn_contorl);
        controlButton.setOnClickListener(new ButtonClickListener(this));
        getWindow().setFlags(1024, 1024);
        // Content width is fixed at DpConverter.dpToPx(300) and height wraps the content.
        setContentView(view, new ViewGroup.LayoutParams(DpConverter.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close it; the button, the back key or a dismiss() call ends
        // it, and each of these fires the callback.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DismissListener(this));
    }

    /**
     * Each branch shows its own panel and hides it otherwise, so at most one panel stays visible.
     * State 1 labels the button cancel, and states 2 to 4 label it ok. Any other value hides all
     * four panels and leaves resultState and the button text unchanged.
     */
    private void updateState(int state) {
        if (state == 1) {
            controlButton.setText(R.string.cancel);
            resultState = 1;
            if (processLayout.getVisibility() != View.VISIBLE)
                processLayout.setVisibility(View.VISIBLE);
        } else {
            if (processLayout.getVisibility() == View.VISIBLE)
                processLayout.setVisibility(View.GONE);
        }
        if (state == 2) {
            controlButton.setText(R.string.ok);
            resultState = 2;
            if (successText.getVisibility() != View.VISIBLE)
                successText.setVisibility(View.VISIBLE);
        } else {
            if (successText.getVisibility() == View.VISIBLE)
                successText.setVisibility(View.GONE);
        }
        if (state == 3) {
            controlButton.setText(R.string.ok);
            resultState = 3;
            if (failText.getVisibility() != View.VISIBLE)
                failText.setVisibility(View.VISIBLE);
        } else {
            if (failText.getVisibility() == View.VISIBLE)
                failText.setVisibility(View.GONE);
        }
        if (state == 4) {
            controlButton.setText(R.string.ok);
            resultState = 4;
            if (noNewVersionText.getVisibility() != View.VISIBLE)
                noNewVersionText.setVisibility(View.VISIBLE);
        } else {
            if (noNewVersionText.getVisibility() == View.VISIBLE)
                noNewVersionText.setVisibility(View.GONE);
        }
        // Showing here lets callers use the show methods without calling show() first.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Changes only the value reported on dismissal, without switching panels; a later updateState
     * call replaces it.
     */
    public void setSuccessState() {
        resultState = 2;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * A null or empty message falls back to the share_sendFailed string.
     */
    public void showFailure(String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            failText.setText(R.string.share_sendFailed);
        } else {
            failText.setText(errorInfo);
        }
        updateState(3);
    }

    /**
     * Resets the bar to 0, but progressValue keeps its count, so an animated bar jumps back to
     * where the ticker left off on its first tick. With animation false, any running ticker stops
     * and the bar stays at 0.
     */
    public void showProgress(boolean animation) {
        updateState(1);
        progressBar.setProgress(0);

        if (animation)
            handler.post(progressTicker);
        else
            handler.removeCallbacks(progressTicker);
    }

    public void showSuccess() {
        updateState(2);
    }

    public void showNoNewVersion() {
        updateState(4);
    }

    @Override
    public void dismiss() {
        // Removing the pending post before dismissing stops the ticker from reposting itself after
        // the dialog is gone.
        handler.removeCallbacks(progressTicker);
        super.dismiss();
    }
}
