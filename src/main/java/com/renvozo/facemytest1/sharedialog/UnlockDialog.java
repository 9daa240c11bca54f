/*
 * Offers one way to unlock, chosen by the integer type argument. Type 1 calls
 * ShareUtil.shareExpressionToWeixin, type 2 authorizes and shares through Weibo, type 3 opens
 * LittleSecretActivity, and type 4 dismisses and hands the request to the host. Other values get
 * the type-3 layout but do nothing on click. A registered receiver sets shareSucceeded, which
 * onResume turns into onUnlockResult(1) and a dismissal; a successful Weibo share instead posts a
 * runnable that dismisses and reports 2.
 */
package com.renvozo.facemytest1.sharedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.setting.LittleSecretActivity;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.ActivityTransitions;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.log.LogUtil;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class UnlockDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = UnlockDialog.class.getSimpleName();
    private ImageView backgroundView;
    private ImageView lockImage;
    private Button unlockButton;
    private ImageView closeView;
    private SsoHandler ssoHandler;
    /**
     * Unlock variant read from the "type" argument, defaulting to 1 when absent.
     */
    private int type;

    /**
     * Host callback set in onAttach; UnlockShareRunnable also reads it.
     */
    UnlockDialogListener listener = null;
    private UnlockReceiver receiver = null;
    /**
     * Set by UnlockReceiver when errCode is 0 and consumed once by onResume.
     */
    boolean shareSucceeded = false;
    /**
     * UnlockShareCallback posts its success work to this handler.
     */
    Handler handler = new Handler();

    /**
     * Stores the type in the arguments; onCreate reads it back with a default of 1.
     */
    public static UnlockDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);

        UnlockDialog f = new UnlockDialog();
        f.setArguments(args);
        return f;
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Both unlock ids lead to performUnlock, because the layout shows only one of the two buttons
     * depending on type.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.close_dialog:
                this.dismissDialog();
                break;
            case R.id.btn_myxj_unlock:
            case R.id.share_unlock:
                performUnlock();
                break;
        }
    }

    /**
     * Type 1's callback adapter does nothing, so its success arrives only through UnlockReceiver
     * and onResume. Type 2 reports through a posted runnable. Type 4 dismisses before calling
     * onUnlockRequest, and does nothing at all without a listener.
     */
    private void performUnlock() {
        if (type == 1) {
            getActivity();
            ShareUtil.shareExpressionToWeixin(getActivity(), AppConfig.isTestConfigPresent(getResources()),
                    new UnlockShareAdapter(this));
        } else if (type == 2) {
            getActivity();
            ShareUtil.authorizeAndShare(getActivity(), ssoHandler, new UnlockShareCallback(this));
        } else if (type == 3) {
            getActivity();
            startActivity(new Intent(getActivity(), LittleSecretActivity.class));
            ActivityTransitions.slideInFromBottom(getActivity());
        } else if (type == 4) {
            getActivity();
            if (listener != null) {
                this.dismiss();
                listener.onUnlockRequest();
            }
        }
    }

    /**
     * Registers for the same broadcast action that SharePreviewDialog listens to; onDestroy
     * unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type", 1);

        IntentFilter intentFilter = new IntentFilter("com.renvozo.facemytest1.wxapi.MessageFilter");
        receiver = new UnlockReceiver(this);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * The SSO handler is built here, so it exists only once the dialog has been created;
     * onActivityResult checks it for null.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Weibo mWeibo = Weibo.getInstance(StringCrypt.getEmptyKey(), "http://callback.example/redirect.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this.getActivity(), mWeibo);

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_nodim);
        dialog.setContentView(R.layout.dialog_fragment_unlock);

        backgroundView = (ImageView) dialog.findViewById(R.id.dialog_background);
        lockImage = (ImageView) dialog.findViewById(R.id.lock_img);
        closeView = (ImageView) dialog.findViewById(R.id.close_dialog);
        if (type == 1) {
            getActivity();
            backgroundView.setImageResource(R.drawable.bg_unlock_share_weixin);
            lockImage.setImageResource(R.drawable.img_lock_weixin);
            unlockButton = (Button) dialog.findViewById(R.id.share_unlock);
        } else if (type == 2) {
            getActivity();
            backgroundView.setImageResource(R.drawable.bg_unlock_share_weibo);
            lockImage.setImageResource(R.drawable.img_lock_weibo);
            unlockButton = (Button) dialog.findViewById(R.id.share_unlock);
        } else if (type == 4) {
            getActivity();
            backgroundView.setImageResource(R.drawable.bg_unlock_myxj);
            dialog.findViewById(R.id.share_unlock).setVisibility(View.GONE);
            unlockButton = (Button) dialog.findViewById(R.id.btn_myxj_unlock);
            unlockButton.setVisibility(View.VISIBLE);
        } else {
            getActivity();
            backgroundView.setImageResource(R.drawable.bg_unlock_share_fujian);
            lockImage.setImageResource(R.drawable.img_lock_fujian);
            unlockButton = (Button) dialog.findViewById(R.id.share_unlock);
            unlockButton.setText("怎么添加");
        }
        // unlockButton is assigned in every branch above, so both listeners always attach.
        closeView.setOnClickListener(this);
        unlockButton.setOnClickListener(UnlockDialog.this);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the drawable's callback stops it from referring back to the view, before the
        // receiver is unregistered.
        if (backgroundView.getDrawable() != null) {
            backgroundView.getDrawable().setCallback(null);
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("sample", "onActivityResult:" + requestCode + ", resultCode:" + resultCode);

        // The Weibo handler is skipped only when the request code and result code are both 0 and
        // data is null.
        if (ssoHandler != null && (requestCode != 0 || resultCode != 0 || data != null)) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // An activity without UnlockDialogListener throws, so listener is non-null for any
        // attached dialog.
        if (activity instanceof UnlockDialogListener) {
            listener = (UnlockDialogListener) activity;
        } else {
            throw new RuntimeException("the activity must implements ViewPageInterface");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal calls onUnlockDismiss, including those that follow a reported success.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onUnlockDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume:");

        // After a successful broadcast, returning to the dialog reports result 1 once and then
        // closes it.
        if (shareSucceeded) {
            shareSucceeded = false;
            if (listener != null) {
                listener.onUnlockResult(1);
            }
            this.dismissDialog();
        }
    }
}
