/*
 * Shows app toasts through one static Toast that is touched only on the main thread. show posts a
 * Runnable to the main looper, which creates the toast on first use and otherwise swaps its text
 * and duration before showing it again.
 */
package com.renvozo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvozo.util.app.BaseApplication;

/**
 * The app's toast. One Toast is reused, so a new text replaces the one still showing; it is
 * always shown on the main thread, whichever thread calls.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static Toast toast;

    public static void init(Context context) {
        // Keeps only the application context, so the static field holds no Activity; calling init
        // is optional because show has a fallback context.
        appContext = context.getApplicationContext();
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(final String text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    Context context = appContext != null ? appContext : BaseApplication.getInstance();
                    toast = Toast.makeText(context, text, duration);
                } else {
                    toast.setText(text);
                    toast.setDuration(duration);
                }
                toast.show();
            }
        });
    }
}
