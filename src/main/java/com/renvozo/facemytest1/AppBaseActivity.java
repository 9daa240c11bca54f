/*
 * Base activity that initialises ToastUtils and registers a FinishSelfReceiver for the
 * "ACTION_FINISH_ACTIVTIY" broadcast in onCreate, then unregisters it in onDestroy. It also keeps
 * an action timestamp, guarded by the activity's monitor, so subclasses can call markActionTime
 * and later ask isRapidAction whether the next action comes within 600 ms.
 */
package com.renvozo.facemytest1;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renvozo.widget.ToastUtils;

public class AppBaseActivity extends Activity {

    private FinishSelfReceiver finishReceiver;
    private HomeKeyEventReceiver homeKeyReceiver;

    /**
     * Milliseconds from System.currentTimeMillis at the last markActionTime. It starts at 0, so
     * isRapidAction returns false until the first mark.
     */
    protected long lastActionTime;

    private void unregisterReceivers() {
        if (finishReceiver != null) {
            this.unregisterReceiver(finishReceiver);
        }
        if (homeKeyReceiver != null) {
            this.unregisterReceiver(homeKeyReceiver);
        }
    }

    private void registerFinishReceiver() {
        finishReceiver = new FinishSelfReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter(
                "ACTION_FINISH_ACTIVTIY"));
    }

    // Whether an action was marked less than 600 ms ago
    protected boolean isRapidAction() {
        synchronized (AppBaseActivity.this) {
            return System.currentTimeMillis() - lastActionTime < 600;
        }
    }

    protected void markActionTime() {
        synchronized (AppBaseActivity.this) {
            lastActionTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.init(this);
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
