/*
 * Runs blocking work on a new thread behind a progress dialog. execute shows the dialog, starts a
 * thread that calls process, and posts the dismissal back to the main looper when process finishes
 * or throws.
 */
package com.renvozo.util.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a progress dialog with the message while process() runs on a worker thread, and
 * dismisses it when process() returns. A cancel of the dialog goes to the listener given to
 * execute; the worker is not stopped.
 */
public abstract class ProgressDialogTask {
    private final Context context;
    private final boolean cancelable;
    private final String message;
    /**
     * Bound to the main looper, so the dismissal runs on the UI thread whichever thread the work
     * ends on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    public ProgressDialogTask(Context context, String message) {
        this(context, false, message);
    }

    public ProgressDialogTask(Context context, boolean cancelable, String message) {
        this.context = context;
        this.cancelable = cancelable;
        this.message = message;
    }

    /** The work; runs off the UI thread. */
    public abstract void process();

    public void execute() {
        execute(null);
    }

    /** Call on the UI thread. */
    public void execute(DialogInterface.OnCancelListener cancelListener) {
        // The dialog is built and shown on the calling thread, which is why execute needs the UI
        // thread.
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        new Thread("ProgressDialogTask") {
            @Override
            public void run() {
                try {
                    process();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check covers a dialog the user has already cancelled.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
