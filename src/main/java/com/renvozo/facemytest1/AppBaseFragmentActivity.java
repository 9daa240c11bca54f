/*
 * Abstract FragmentActivity base that initialises ToastUtils and a finish-broadcast receiver, and
 * adds three hooks that subclasses must answer. On every resume, a subclass that reports
 * needsStorage has its free space under AppConfig.rootDir checked. If space is short, the activity
 * shows a toast and finishes; otherwise a StorageCheckReceiver is registered for media unmount,
 * eject and removal broadcasts and is unregistered again in onPause. shouldRegisterDialogReceiver
 * decides whether a FragmentHomeKeyReceiver listens for ACTION_CLOSE_SYSTEM_DIALOGS from the first
 * resume until onDestroy. showToast may be called from any thread.
 */
package com.renvozo.facemytest1;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.widget.ToastUtils;

public abstract class AppBaseFragmentActivity extends FragmentActivity {

    private FragmentHomeKeyReceiver systemDialogReceiver;
    private FinishSelfReceiver finishReceiver;
    private StorageCheckReceiver storageReceiver = null;

    protected long lastActionTime;

    private void unregisterReceivers() {
        if (finishReceiver != null) {
            this.unregisterReceiver(finishReceiver);
        }
        if (systemDialogReceiver != null) {
            this.unregisterReceiver(systemDialogReceiver);
        }
    }

    private void registerFinishReceiver() {
        finishReceiver = new FinishSelfReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter(
                "ACTION_FINISH_ACTIVTIY"));
    }

    private void registerDialogReceiverIfNeeded() {
        if (shouldRegisterDialogReceiver()) {
            registerSystemDialogReceiver();
        }
    }

    private void registerSystemDialogReceiver() {
        // Registered once, so the single unregister in onDestroy removes it.
        if (null == systemDialogReceiver) {
            systemDialogReceiver = new FragmentHomeKeyReceiver(this);
            registerReceiver(systemDialogReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public abstract void onHomeKey();

    public abstract boolean shouldRegisterDialogReceiver();

    public abstract boolean needsStorage();

    public void showToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showToast(CharSequence msg, int length) {
        // On the main thread the toast is shown directly. From any other thread it is posted
        // through runOnUiThread, because a Toast has to be created on a thread with a Looper.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(this, msg, length).show();
        } else {
            runOnUiThread(new ToastRunnable(this, msg, length));
        }
    }

    // Whether an action was marked less than 600 ms ago
    protected boolean isRapidAction() {
        synchronized (AppBaseFragmentActivity.this) {
            return System.currentTimeMillis() - lastActionTime < 600;
        }
    }

    protected void markActionTime() {
        synchronized (AppBaseFragmentActivity.this) {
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
        if (needsStorage() && storageReceiver != null) {
            unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsStorage()) {
            // When space is short the activity finishes at once and no receiver is registered, so
            // the following onPause finds storageReceiver null and skips the unregister.
            if (!FileUtils.hasEnoughSpace(AppConfig.rootDir)) {
                ToastUtils.show("存储卡不可用或可用空间不足");
                finish();
            } else {
                if (null == storageReceiver) {
                    storageReceiver = new StorageCheckReceiver(this);
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
                intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                // Media broadcasts carry a file: data URI, and a filter that declares no data
                // scheme does not match intents that have data. Without this line the filter would
                // catch none of the actions above.
                intentFilter.addDataScheme("file");
                registerReceiver(storageReceiver, intentFilter);
            }
        }
        // This runs on every resume, but registerSystemDialogReceiver only registers on the first
        // call.
        registerDialogReceiverIfNeeded();
    }
}
