/*
 * Shows the app's about screen: the version with a test or release label, a back button, a replay
 * of the start guide, a Weibo follow button and a Weixin tips dialog. Clicks are throttled through
 * isRapidAction and markActionTime, then routed by view id. The Weibo path reuses a valid stored
 * token or runs SSO authorization. Its result comes through onActivityResult into ssoHandler, then
 * to AboutLoginCallback, which calls followFocusWeibo. The guide fragment lives in fl_start_guide
 * and is removed by the guide-finished callback or the back key.
 */
package com.renvozo.facemytest1.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.faceselect.AboutDialogListener;
import com.renvozo.facemytest1.faceselect.GuideFinishListener;
import com.renvozo.facemytest1.faceselect.GuideStartFragment;
import com.renvozo.facemytest1.faceselect.TipsDialogFragment;
import com.renvozo.facemytest1.utils.WeixinShare;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.facemytest1.utils.share.WeiboAuthPrefs;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetErrorHandler;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class AboutActivity extends AppBaseFragmentActivity implements
		View.OnClickListener, GuideFinishListener, AboutDialogListener {

	private ImageButton backButton;
	private TextView versionText;
	private Button weiboButton;
	private Button weixinButton;
	private Button welcomeButton;

	private Weibo weibo;
	/**
	 * Set only when authorizeWeibo starts a login; onActivityResult forwards results to it only
	 * when it is non-null.
	 */
	private SsoHandler ssoHandler;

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
	 * Must run after setContentView in onCreate, because these ids come from the about_activity
	 * layout.
	 */
	protected void findViews() {
		backButton = (ImageButton) findViewById(R.id.imgBtn_back);
		versionText = (TextView) findViewById(R.id.tv_app_version);
		weiboButton = (Button) findViewById(R.id.btn_focus_weibo);
		weixinButton = (Button) findViewById(R.id.btn_focus_weixin);
		welcomeButton = (Button) findViewById(R.id.btn_welcome);

	}

	/**
	 * Needs the buttons found by findViews; called before that, it throws
	 * NullPointerException.
	 */
	protected void setClickListeners() {
		backButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		welcomeButton.setOnClickListener(this);
	}

	/**
	 * The text is the version name, a space, then the label; when test config is present the label
	 * is the ceshiban string, otherwise the zhengshiban string.
	 */
	protected void showVersion() {
		boolean isTest = AppConfig.isTestConfigPresent(getResources());
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		String versionName = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
		String banben = isTest ? getResources()
				.getString(R.string.ceshiban) : getResources().getString(
				R.string.zhengshiban);
		String appVersionString = versionName + " " + banben;
		versionText.setText(appVersionString);
	}

	@Override
	public void onGuideFinished() {
		// Removes the guide fragment from fl_start_guide if one is attached; with none attached,
		// nothing happens.
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.fl_start_guide);
		if (f != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
			ft.remove(f).commit();
		}
	}

	/**
	 * Returns true only when a guide fragment was found and removed, which lets onKeyDown consume
	 * the back key.
	 */
	public boolean hideStartGuideIfShown() {
		boolean result = false;
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.fl_start_guide);
		if (f != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
			ft.remove(f).commit();
			result = true;
		}
		return result;
	}

	/**
	 * 把表情工厂copy到剪切板
	 */
	public void copyBrandName() {
		// Replaces the clipboard text with the fixed brand name; both tips-dialog callbacks call
		// this.
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText("表情工厂");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		findViews();
		setClickListeners();
		showVersion();
	}

	@Override
	public void onClick(View v) {
		// Taps that come too soon after the last marked action are dropped. The mark is set before
		// dispatch, so a quick second tap is filtered.
		if (isRapidAction()) { // 过滤密集发送
			return;
		}
		this.markActionTime();
		switch (v.getId()) {
		case R.id.imgBtn_back:
			this.finish();
			break;
		case R.id.btn_welcome:
			showStartGuide();
			break;
		case R.id.btn_focus_weibo:
			authorizeWeibo();
			break;
		case R.id.btn_focus_weixin:
			showTipsDialog();
			break;
		default:
			break;
		}
	}

	private void showStartGuide() {
		FragmentManager supportFragmentManager = this
				.getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager
				.beginTransaction();
		GuideStartFragment fragment = GuideStartFragment.newInstance(true);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// commitAllowingStateLoss lets the guide open even after state has been saved; the
		// trade-off is that the transaction can be lost on restore.
		transaction.replace(R.id.fl_start_guide, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("sample", "onActivityResult:" + requestCode
				+ ", resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			// Hands the result back to the SSO flow started in authorizeWeibo, whose callback then
			// goes on to follow the account.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open guide; the base class handles the key only when no guide
			// is shown.
			if (hideStartGuideIfShown()) {
				result = true;
			}
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showTipsDialog() {
		DialogFragment tips = TipsDialogFragment.newInstance();
		tips.show(this.getSupportFragmentManager(), "tips");
	}

	@Override
	public void onTipsConfirmed(DialogFragment dialog) {
		dialog.dismiss();
		copyBrandName();
	}

	final void authorizeWeibo() {
		// The stored token picks the path: an invalid token starts a fresh SSO login, and a valid
		// one goes straight to the follow task.
		Oauth2AccessToken TOKEN = WeiboAuthPrefs.getToken(this);
        // Nothing runs when checkNetwork returns false.
        if (NetErrorHandler.checkNetwork(AboutActivity.this)) {
			if (!TOKEN.isSessionValid()) {
				CookieSyncManager.createInstance(BaseApplication
						.getInstance());
				// Cookies are removed before authorization, so the login page loads without
				// cookies from an earlier session.
				CookieManager.getInstance().removeAllCookie();

				String ckey = StringCrypt.getEmptyKey();
				weibo = Weibo.getInstance(ckey, "http://callback.example/callback.php",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				ssoHandler = new SsoHandler(AboutActivity.this, weibo);
				ssoHandler.authorize(new AboutLoginCallback(
						AboutActivity.this, AboutActivity.this));
			} else {
				followFocusWeibo(TOKEN.getToken(),
						WeiboAuthPrefs
								.getUid(FaceFactoryApplication.getInstance()));
			}
		}
	}

	public void followFocusWeibo(String accessToken, String uid) {
		// Both the token and the uid must be non-empty; otherwise only an error is logged and no
		// task runs.
		if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(uid)) {
			new FollowWeiboTask(this, this, "正在处理中...", accessToken, uid)
					.execute();
		} else {
			// The token itself is printed only when it is empty; a non-empty token is logged as
			// ***.
			LogUtil.error("AboutActivity", "followFocusWeibo error null accessToke:"
					+ (TextUtils.isEmpty(accessToken) ? accessToken : "***") + " userId:" + uid);
		}
	}

	@Override
	public void onWeixinTipsConfirmed(DialogFragment dialog) {
		dialog.dismiss();
		copyBrandName();
		// Copies the brand name first, then opens sharing to Weixin with the given string.
		WeixinShare.shareToWeixin(this, "biaoqinggongchang");
	}
}
