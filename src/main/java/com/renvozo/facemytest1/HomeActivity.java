/*
 * Runs the launch splash. startSplash reads AppInfoUtil.getSystemInfo, keeps its first value as
 * launchType, and schedules the next step on the SplashHandler after 700 or 500 ms. onCreate then
 * may start UnzipMaterialThread, prepares and initializes CoreInitializer with the application,
 * and registers the WXAPI. For launch types 1 and 2 it also starts CreateShortcutTask on a new
 * thread. The move to MainActivity goes through gotoMain, which acts only once.
 */
package com.renvozo.facemytest1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.renvozo.core.CoreInitializer;
import com.renvozo.facemytest1.faceselect.GuideFinishListener;
import com.renvozo.facemytest1.faceselect.GuideStartFragment;
import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.app.UnzipMaterialThread;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.app.ActivityHelper;
import com.renvozo.util.app.AppInfoUtil;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

// 闪屏界面进行解压等操作
public class HomeActivity extends AppBaseFragmentActivity implements GuideFinishListener {
	static final String logTag = HomeActivity.class.getSimpleName();

	public static String packagePathKey = "startup_control_packagePath";
	public static String notificationIdKey = "startup_control_notificationid";
	int launchType;
	/**
	 * The first gotoMain call sets this, so any later call returns without starting MainActivity
	 * again.
	 */
	private boolean hasNavigated = false;

	/**
	 * unzipMaterials compares this with 0, and -2 is its starting value.
	 */
	int zipState = -2;
	/**
	 * While this is non-null, onKeyDown swallows the back key.
	 */
	GuideStartFragment guideFragment = null;
	Handler handler = new SplashHandler(this);

	private void gotoMain(boolean isFirstInstall, boolean needCurtainAnim) {

		if (hasNavigated) {
			return;
		}

		hasNavigated = true;
		LogUtil.debug(logTag, "isFirstInstall" + isFirstInstall + " isNeedCurtainAnim:" + needCurtainAnim);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isFirstInstall", isFirstInstall);
		intent.putExtra("isNeedCurtainAnim", needCurtainAnim);
		startActivity(intent);
		finish();
		// With the curtain animation the two screens cross-fade. Otherwise both transition
		// animations are disabled by passing 0.
		if (needCurtainAnim) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	private boolean isLowEndDevice(int[] systemInfo) {
		// A device counts as low-end when launchType is 2 and the second system value is below
		// 120. For example, {2, 100} is low-end and {2, 150} is not. The short-circuit && keeps
		// systemInfo[1] from being read when the array has only one element.
		boolean isLowEndDevice = launchType == 2;
		isLowEndDevice = isLowEndDevice && systemInfo.length > 1;
		isLowEndDevice = isLowEndDevice && (systemInfo[1] < 120);
		return isLowEndDevice;
	}

	private void startSplash() {
		int[] systeminfo = AppInfoUtil.getSystemInfo(this);
		launchType = systeminfo[0];
		if (launchType == 1 || isLowEndDevice(systeminfo)) {
			// Launch type 1 and low-end devices drop the home background and wait 700 ms. All
			// others show the channel image and send message 1 after 500 ms.
			findViewById(R.id.bg_home).setBackgroundDrawable(null);
			// Both branches schedule the next splash step, and a back press removes either.
			handler.postDelayed(new SplashEndTask(this), 700L);
		} else {
			View channelImgView = findViewById(R.id.imgview_channel);
			channelImgView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(1, 500);
		}
	}

	private void initWeChatAndShortcut() {
		String s = StringCrypt.getKeyA();
		IWXAPI api = WXAPIFactory.createWXAPI(this, s, false);
		api.registerApp(StringCrypt.getKeyA());
		String str = StringCrypt.getKeyA();
		api.registerApp(str);

		// launchType is set in startSplash, so onCreate must call that first.
		boolean needsUpdate = (launchType == 1) || (launchType == 2);
		if (needsUpdate) {
			new Thread(new CreateShortcutTask(this)).start();
		}
	}

	final void createShortcut() {
		// Nothing happens for any launchType other than 1.
		if (launchType == 1) {
			FaceAppHelper.deleteTempFiles();
			String appName = FaceFactoryApplication.getInstance().getResources().getString(R.string.app_name);
			boolean needShortcut = AppInfoUtil.needCreateShortcut(FaceFactoryApplication.getInstance(), appName);
			LogUtil.debug(logTag, "createShortCut" + needShortcut);
			if (needShortcut) {
				AppInfoUtil.createShortcut(HomeActivity.class, HomeActivity.class.getName(), R.string.app_name, R.drawable.ic_launcher);
			}
			MaterialsThemeDao.restoreFromBackup();
		}
	}

	private void unzipMaterials() {
		// When nothing is stored, -2 is returned, so on a first run the condition below holds and
		// the unzip thread starts.
		int resultType = PrefsUtils.getInt("unzipmaterialresult", -2);
		LogUtil.info(logTag, "check zip state unzipMaterialResult=" + resultType + " materialZipState=" + zipState);
		// zipState is still -2 at this point unless set elsewhere, because CreateShortcutTask only
		// starts later in onCreate. A stored result of 1 skips the unzip unless stickers are
		// missing or launchType is 2.
		if (((resultType != 1) && (zipState != 0)) || (MaterialManager.isStickerMissing()) || (launchType == 2)) {
			LogUtil.info("unzip", "run unzipMaterialZip");
			new UnzipMaterialThread().start();
		}
	}

	private void initAppSettings() {
		ActivityHelper.init(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		LogUtil.debug(logTag, "onCreate start");
		initAppSettings();
		startSplash();
		// unzipMaterials reads launchType as well, so it has to follow startSplash.
		unzipMaterials();
		FaceFactoryApplication.getInstance();
		CoreInitializer.prepare();
		CoreInitializer.init(FaceFactoryApplication.getInstance());
		initWeChatAndShortcut();
		LogUtil.debug(logTag, "onCreate over");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the guide fragment is shown, back returns true without reaching super, so the
			// splash cannot be left from the guide.
			if (this.guideFragment != null) {
				return isHandled;
			}
			// Dropping message 1, and the posted step that sends it on a first install, keeps the
			// delayed splash step from firing after the user backs out.
			handler.removeCallbacksAndMessages(null);
		}
		isHandled = super.onKeyDown(keyCode, event);
		return isHandled;
	}

	private void tryShowAd() {
		if (guideFragment != null && guideFragment.hasKoudaiPage() && SettingStore.getInstance().isInstallKoudai()) {
		}
	}

	@Override
	public void onGuideFinished() {
		// Finishing the guide always fades into MainActivity, and it flags a first install when
		// launchType is 1.
		gotoMain(launchType == 1, true);
		tryShowAd();
	}

	@Override
	public boolean needsStorage() {
		return false;
	}

	@Override
	public boolean shouldRegisterDialogReceiver() {
		return false;
	}

	@Override
	public void onHomeKey() {

	}
}
