/*
 * Runs the settings screen: QQ and Sina Weibo account binding, a camera switch stored through
 * setSaveOri, camera correction, feedback, an update check, the about page and
 * LittleSecretActivity. onCreate builds the Tencent and Weibo clients and the handler before
 * initViews, because the refresh methods called there read the Tencent client. Logins go out
 * through tencent.login or SsoHandler.authorize and come back through onActivityResult. Logout
 * goes through a confirmation AlertDialogFragment whose tag, qq or sina, picks the account in
 * onOkClicked. Runnables posted to handler carry results to the UI.
 */
package com.renvozo.facemytest1.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.FeedbackActivity;
import com.renvozo.facemytest1.MakeFaceActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AlertDialogFragment;
import com.renvozo.facemytest1.app.AlertDialogFragmentListener;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.camera.CameraFacingManager;
import com.renvozo.facemytest1.faceselect.CorrectChooseDialog;
import com.renvozo.facemytest1.faceselect.CorrectChooseListener;
import com.renvozo.facemytest1.push.PushManager;
import com.renvozo.facemytest1.utils.ActivityTransitions;
import com.renvozo.facemytest1.utils.DeviceUtils;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.facemytest1.utils.share.TencentAuthPrefs;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.net.NetErrorHandler;
import com.renvozo.util.prefs.PrefsUtils;
import com.renvozo.widget.SwitchButton;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class SettingActivity extends AppBaseFragmentActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, CorrectChooseListener,
        AlertDialogFragmentListener {

    /**
     * Created in onCreate; postToast and fetchSinaNickname post runnables to it, so both need
     * onCreate to have run first.
     */
    private Handler handler;
    /**
     * Package-visible, and read by refreshQqState during initViews, so it must exist before
     * initViews runs.
     */
    Tencent tencent;
    private Weibo weibo;
    /**
     * Stays null until a Sina login starts; onActivityResult forwards results to it only after
     * that.
     */
    private SsoHandler ssoHandler;
    private SwitchButton cameraSwitch;
    private Button cameraCorrectButton;
    /**
     * Set when the about page opens; onResume clears it and refreshes the Sina row, because a
     * Weibo login on that page can change the stored token.
     */
    private boolean returnFromAbout = false; //是否从关于弹出

    @Override
	public boolean shouldRegisterDialogReceiver() {
		return false;
	}

	@Override
	public boolean needsStorage() {
		return false;
	}

	@Override
	public void onHomeKey() {
	}

    /**
     * Wires every clickable row to this activity and fills the QQ and Sina rows from stored
     * sessions. The update row is hidden unless config asks for update checks. On the model that
     * isGt5830iModel matches, the correction button is hidden and the camera row takes a
     * single-cell background.
     */
    private void initViews() {
        findViewById(R.id.qq_acount).setOnClickListener(this);
        refreshQqState();
        findViewById(R.id.rl_sina_acount).setOnClickListener(this);
        refreshSinaState();
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.topbar_go_back).setOnClickListener(this);
        findViewById(R.id.btn_little_secret).setOnClickListener(this);
        findViewById(R.id.btn_about_app).setOnClickListener(this);
        cameraSwitch = (SwitchButton) findViewById(R.id.checkbox);
        cameraSwitch.setOnCheckedChangeListener(this);
        if (AppConfig.isNeedCheckUpdate(BaseApplication.getInstance().getResources())) {
            findViewById(R.id.btn_check_update).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_check_update).setVisibility(View.GONE);
        }
        cameraCorrectButton = (Button) findViewById(R.id.btn_camera_correct);
        if (DeviceUtils.isGt5830iModel()) {
            cameraCorrectButton.setVisibility(View.GONE);
            findViewById(R.id.rl_camera_setting).setBackgroundResource(
                    R.drawable.bg_cell_single);
        } else {
            cameraCorrectButton.setOnClickListener(this);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("sample", "onActivityResult:" + requestCode
                + ", resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Each SDK is handed every result; ssoHandler is skipped until a Sina login has started.
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox:
                // Fires only for user toggles, because restoreCameraSwitch detaches this listener
                // while it sets the stored value.
                if (isChecked) {
                    StatisticsReporter.recordEvent("2220401");
                } else {
                    StatisticsReporter.recordEvent("2220402");
                }
                SettingStore.getInstance().setSaveOri(isChecked);
                break;
        }
    }

    /**
     * Static, and takes the activity explicitly; the ToastRunnable runs on the handler's thread,
     * which is the main thread where onCreate built the handler.
     */
    static void postToast(SettingActivity activity, String message) { // runnable
        activity.handler.post(new ToastRunnable(activity, message));
    }

    private void showCameraCorrectDialog() {
        DialogFragment df = CorrectChooseDialog.newInstance();
        df.show(this.getSupportFragmentManager(), "choose");
    }

    private void restoreCameraSwitch() {
        // The listener is off while the stored state is shown, so showing it records nothing.
        cameraSwitch.setOnCheckedChangeListener(null);
        cameraSwitch.setChecked(SettingStore.getInstance().isSaveOri());
        cameraSwitch.setOnCheckedChangeListener(this);
    }

	private void loginQq() {
        // When restoreSession returns true, a stored QQ session exists, so the tap offers logout
        // instead of login.
        if (!TencentAuthPrefs.restoreSession(getApplicationContext(), tencent)) {
            if (NetErrorHandler.checkNetwork(this)) {
                QqLoginListener listener = new QqLoginListener(this, this);
                // The login result comes back through onActivityResult, which forwards it to
                // tencent.
                tencent.login(this, "all", listener);
            }
        } else {
            AlertDialogFragment df = AlertDialogFragment.newInstance(
                    "已登录QQ号，是否注销？", "是", "否",
                    R.style.dialog_backDimEnable);
            // The tag qq is what onOkClicked uses to choose the QQ logout.
            df.show(this.getSupportFragmentManager(), "qq");
        }
    }

	final void refreshQqState() {
		if (TencentAuthPrefs.restoreSession(getApplicationContext(),
				tencent)) {
			TencentAuthPrefs.saveSession(
					getApplicationContext(), tencent.getAccessToken(),
					tencent.getExpiresIn(), tencent.getOpenId(), false);
            findViewById(R.id.iv_qq).setBackgroundResource(
                    R.drawable.img_share_logo_qq_b);
            findViewById(R.id.qq_arrow).setVisibility(View.INVISIBLE);
            String infoJson = PrefsUtils.getString(
                    "ShareData",
                    "get_simple_userinfo", null);
			// With no cached user info, an async get_simple_userinfo request goes out and
			// QqInfoListener handles the reply; with cached JSON, the nickname is read from it at
			// once.
			if (TextUtils.isEmpty(infoJson)) {
				tencent.requestAsync(
						"user/get_simple_userinfo", null,
						"GET", new QqInfoListener(this,
                                this, "get_simple_userinfo",
                                true, false), null); // request a new
                                                    // one !
			} else {
				String nickname = ShareUtil.getNickname(infoJson);
				TextView name = (TextView) findViewById(R.id.tv_qq_nickname);
				name.setText(nickname);
			}
		} else {
            // Logo variant a with the arrow shown marks an unbound account; variant b with the
            // arrow hidden marks a bound one.
            findViewById(R.id.iv_qq).setBackgroundResource(
                    R.drawable.img_share_logo_qq_a);
            findViewById(R.id.qq_arrow).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.tv_qq_nickname);
            textView.setText(R.string.unbinding);
        }
    }

    private void loginSina() {
        // An invalid stored token means no login, so the tap starts SSO after clearing cookies; a
        // valid token offers logout under the tag sina.
        if (!WeiboAuthPrefs.getToken(this).isSessionValid()) {
            if (NetErrorHandler.checkNetwork(this)) {
                CookieSyncManager.createInstance(BaseApplication.getInstance());
                CookieManager.getInstance().removeAllCookie();
                ssoHandler = new SsoHandler(SettingActivity.this, weibo);
                ssoHandler.authorize(new SinaLoginListener(this, this));
            }
        } else {
            AlertDialogFragment df = AlertDialogFragment.newInstance(
                    "已登录新浪微博，是否注销？", "是", "否",
                    R.style.dialog_backDimEnable);
            df.show(this.getSupportFragmentManager(), "sina");
        }
    }

    final void refreshSinaState() {
        if (WeiboAuthPrefs.getToken(this).isSessionValid()) {
            findViewById(R.id.iv_sina).setBackgroundResource(
                    R.drawable.img_share_logo_weibo_b);
            findViewById(R.id.sina_arrow).setVisibility(View.INVISIBLE);
            final String spName = WeiboAuthPrefs.getUserName(this);
            // A stored name is shown at once; a null or empty name starts SinaTokenChecker to get
            // one.
            if (spName != null && !"".equals(spName)) {
                TextView name = (TextView) findViewById(R.id.tv_sina_nickname);
                name.setText(spName);
            } else {
                new SinaTokenChecker(this).start();
            }
        } else {
            findViewById(R.id.iv_sina).setBackgroundResource(
                    R.drawable.img_share_logo_weibo_a);
            findViewById(R.id.sina_arrow).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.tv_sina_nickname);
            textView.setText(R.string.unbinding);
        }
    }

    final void fetchSinaNickname() {
        // Reads the stored Weibo user name and posts the view update through handler, so callers
        // off the main thread can use it; a null name posts nothing.
        String nickname = WeiboAuthPrefs
                .getUserName(getApplicationContext());
        if (nickname != null) {
            handler.post(new SinaNicknameUpdater(this, nickname));
        }
    }

    @Override
    public void onFrontSelected(CorrectChooseDialog dialog) {
        dialog.dismiss();
        // The first-run camera flag is cleared only on the front-camera path; the back path leaves
        // it set.
        if (SettingStore.getInstance().isFirstRunCamera()) {
            SettingStore.getInstance().setFirstRunCamera(false);
        }
        Intent intent = new Intent(SettingActivity.this, MakeFaceActivity.class);
        // Both choices start MakeFaceActivity in correction mode from settings, and differ only in
        // the camera id they pass.
        intent.putExtra("CAMERA_CORRECT", true);
        intent.putExtra("EXTRA_CAMERA_FROM_SETTING", true);
        intent.putExtra("CAMERA_FACING_INDEX",
                CameraFacingManager.getInstance().getFrontCameraId());
        startActivity(intent);
    }

    @Override
    public void onBackSelected(CorrectChooseDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(SettingActivity.this, MakeFaceActivity.class);
        intent.putExtra("CAMERA_CORRECT", true);
        intent.putExtra("EXTRA_CAMERA_FROM_SETTING", true);
        intent.putExtra("CAMERA_FACING_INDEX",
                CameraFacingManager.getInstance().getBackCameraId());
        startActivity(intent);
    }

    @Override
    public void onOkClicked(AlertDialogFragment dialog) {
        // getTag is dereferenced here, so the dialog must be shown with a tag, as loginQq and
        // loginSina do.
        String tag = dialog.getTag();
        // The tag picks the account. Sina calls FaceAppHelper.clearCookies before refreshing its
        // row; QQ also logs the client out and clears its stored session. Any other tag goes
        // straight to dismissal.
        if (tag.equals("sina")) {
            FaceAppHelper.clearCookies();
            refreshSinaState();
        } else if (tag.equals("qq")) {
            tencent.logout(SettingActivity.this);
            TencentAuthPrefs.clearSession(BaseApplication.getInstance());
            refreshQqState();
        }
        dialog.dismiss();
    }

    @Override
    public void onCancelClicked(AlertDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onSingleButtonClicked(AlertDialogFragment dialog) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come before initViews, because refreshQqState there passes tencent to
        // restoreSession.
        tencent = Tencent.createInstance(StringCrypt.getKeyB(), this);
        String ckey = StringCrypt.getEmptyKey();
        weibo = Weibo.getInstance(
                ckey,
                "http://callback.example/callback.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Bound to the main thread's looper because it is created here, in onCreate.
        handler = new Handler();
        initViews();
        // Runs after initViews has attached the listener, and detaches it while the stored value
        // is set.
        restoreCameraSwitch();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close to the last marked action are dropped before any branch runs.
        if (isRapidAction()) { // 过滤密集发送
            return;
        }
        this.markActionTime();
        switch (v.getId()) {
            case R.id.topbar_go_back:
                finish();
                break;
            case R.id.qq_acount:
                loginQq();
                break;
            case R.id.rl_sina_acount:
                loginSina();
                break;

            case R.id.btn_feedback:
                final Intent intent = new Intent(SettingActivity.this,
                        FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_camera_correct:
                showCameraCorrectDialog();
                break;
            case R.id.btn_little_secret:
                final Intent littleSecretIntent = new Intent(SettingActivity.this,
                        LittleSecretActivity.class);
                startActivity(littleSecretIntent);
                // Slides the new screen in from the bottom, the mirror of LittleSecretActivity
                // closing with slideInFromTop.
                ActivityTransitions.slideInFromBottom(this);
                break;
            case R.id.btn_check_update:
                StatisticsReporter.recordEvent("2220403");
                // Passes whether test config is present on to the update check.
                PushManager.getInstance(SettingActivity.this).checkUpdate(
                        AppConfig.isTestConfigPresent(getResources()));
                break;
            case R.id.btn_about_app:
                StatisticsReporter.recordEvent("2220404");
                // Set before the about page opens, so that onResume re-reads the Sina state on
                // return.
                returnFromAbout = true;
                final Intent statAboutApp = new Intent(SettingActivity.this,AboutActivity.class);
                startActivity(statAboutApp);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the about page refreshes the Sina row; other resumes leave it as it
        // was.
        if (returnFromAbout) {
            returnFromAbout = false;
            refreshSinaState();
        }
    }
}
