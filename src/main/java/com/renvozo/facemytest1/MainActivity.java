/*
 * Home screen that opens the app's main features and hosts a home ad. Each tap first passes a
 * rapid-tap guard. It then opens the sticker flow through FaceAppHelper with code 17,
 * FacePhotoActivity, or SettingActivity. The first two open only when there is enough storage, and
 * settings only when DoorMainActivity.checkIsPayed returns true. loadAd builds an AdClient, which
 * then receives pause and resume calls. A SoundPool plays three sounds in turn when the egg image
 * is tapped. The options menu offers exit, which finishes and schedules ExitTimerTask, and an
 * update check when AppConfig enables it.
 */
package com.renvozo.facemytest1;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvozo.ad.iconad.Ad;
import com.renvozo.ad.iconad.AdClient;
import com.renvozo.ad.iconad.AdLoader;
import com.renvozo.ad.iconad.NetTools;
import com.renvozo.ad.iconad.RecommendAd;
import com.renvozo.facemytest1.ad.AdReceiveHandler;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.push.PushManager;
import com.renvozo.facemytest1.setting.SettingActivity;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.materials.ComicDbHelper;
import com.renvozo.util.app.ActivityHelper;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.log.TraceLog;
import com.smk.door.DoorMainActivity;

import java.util.Timer;

public class MainActivity extends AppBaseActivity implements View.OnClickListener {

	private static final String logTag = MainActivity.class.getSimpleName();
	private Button faceButton;
	private Button stickerButton;
	private Button settingButton;
	private ImageView eggImage;

	/**
	 * Stays null when loadAd is skipped, which is why onPause and onResume check it first.
	 */
	private AdClient adClient = null;

	private SoundPool soundPool;
	/**
	 * Index into eggSoundIds of the next sound to play.
	 */
	private int eggIndex = 0;
	private int[] eggSoundIds = null;

	/**
	 * Views must be found here before setListeners attaches listeners to them.
	 */
	private void findViews() {
		faceButton = (Button) findViewById(R.id.btn_face_photo);
		stickerButton = (Button) findViewById(R.id.btn_sticker_face);
		settingButton = (Button) findViewById(R.id.btn_setting);
		eggImage = (ImageView) findViewById(R.id.imgView_egg);
	}

	private void setListeners() {
		faceButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		eggImage.setOnClickListener(this);
	}

	private void openFacePhoto() {
		Intent intent = new Intent(this, FacePhotoActivity.class);
		startActivity(intent);
	}

	private void exitApp() {
		// finish also clears RecommendAd data through the override below. ExitTimerTask then runs
		// on a Timer thread 800 ms later.
		finish();
		ExitTimerTask exitTimerTask = new ExitTimerTask(this);
		Timer finishTimer = new Timer();
		finishTimer.schedule(exitTimerTask, 800);
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private boolean checkStorageAvailable() {
		boolean avilable = true;
		// On failure the user sees a long toast, and the caller skips opening the feature.
		if (!FileUtils.hasEnoughSpace(AppConfig.rootDir)) {
			Toast.makeText(this, "存储卡不可用或可用空间不足", Toast.LENGTH_LONG).show();
			avilable = false;
		}

		return avilable;
	}

	@Override
	public void onClick(View v) {
		// A tap that isRapidAction reports as too soon after the previous one is ignored.
		// markActionTime records this one for the next check.
		if (isRapidAction()) {
			return;
		}
		markActionTime();
		switch (v.getId()) {

		case R.id.btn_sticker_face:
			StatisticsReporter.recordEvent("22201");
			if (checkStorageAvailable()) {
				FaceAppHelper.launchActivity(this, 17, null);
			}
			break;

		case R.id.btn_face_photo:
			StatisticsReporter.recordEvent("22203");
			if (checkStorageAvailable()) {
				openFacePhoto();
			}
			break;

		case R.id.btn_setting:
			StatisticsReporter.recordEvent("22204");
			// Without a positive checkIsPayed result, DoorMainActivity.callDoorMainActivity is
			// called instead of opening settings.
			if (DoorMainActivity.checkIsPayed(this)) {
				openSettings();
			} else {
				DoorMainActivity.callDoorMainActivity(this);
			}
			break;
		case R.id.imgView_egg:
			StatisticsReporter.recordEvent("22205");
			playEggSound();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityHelper.init(this);
		LogUtil.debug(logTag, "onCreate start" + Build.MODEL);
		boolean isFirstInstall = false;
		boolean isNeedCurtainAnim = false;
		boolean isFromSogou = false;
		// The extras are read only on a fresh start. After recreation all three flags stay false,
		// so the ad area is loaded rather than hidden.
		if (savedInstanceState == null) {
			isFirstInstall = getIntent().getBooleanExtra("isFirstInstall", false);
			isNeedCurtainAnim = getIntent().getBooleanExtra("isNeedCurtainAnim", false);
			isFromSogou = getIntent().getBooleanExtra("EXTRA_FROM_SOGOU", false);
		}

		findViews();
		setListeners();
		if (isFromSogou) {
			findViewById(R.id.layout_ad).setVisibility(View.INVISIBLE);
		} else {
			loadAd((ViewGroup) findViewById(R.id.layout_ad));
		}
		FeedbackActivity.init();
		LogUtil.debug(logTag, "onCreate over");

		// One stream plays at a time, on the ring stream. The three sounds are loaded here, and
		// their ids are kept for playEggSound.
		soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);

		if (eggSoundIds == null) {
			eggSoundIds = new int[3];
			eggSoundIds[0] = soundPool.load(this, R.raw.egg_voice_1, 1);
			eggSoundIds[1] = soundPool.load(this, R.raw.egg_voice_2, 1);
			eggSoundIds[2] = soundPool.load(this, R.raw.egg_voice_3, 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Resources res = BaseApplication.getInstance().getResources();
		if (AppConfig.isNeedCheckUpdate(res)) {
			// onOptionsItemSelected dispatches on the ids 3 and 2. Order values 1 and 2 place the
			// update item before exit.
			MenuItem updateItem = menu.add(0, 3, 1, R.string.check_update);
			updateItem.setIcon(R.drawable.menu_item_checkupdate);
		}
		MenuItem exitItem = menu.add(0, 2, 2, R.string.exit);
		exitItem.setIcon(R.drawable.menu_item_exit);
		return true;
	}

	@Override
	protected void onDestroy() {
		TraceLog.print("gwtest", "FaceFactory Database Close");
		// The database helper and the sound pool are released before the superclass teardown.
		ComicDbHelper.release();
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.debug(logTag, "onNewIntent");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			exitApp();
		} else if (item.getItemId() == 3) {
			PushManager.getInstance(this).checkUpdate(AppConfig.isTestConfigPresent(this.getResources()));
		}
		// Every item is reported as handled, including ids other than 2 and 3.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adClient != null) {
			adClient.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(logTag, "onResume");
		if (adClient != null) {
			adClient.onResume();
		}
		StatisticsReporter.sendEventsAsync();
	}

	public void loadAd(ViewGroup container) {
		// The ad uses a page from the app's assets with btn_home_ad as its drawable. The previous
		// response text is cleared before the client is built.
		Ad ad = new Ad(1, "file:///android_asset/ad/index.html", R.drawable.btn_home_ad);
		AdLoader.setAdResponseText(null);
		adClient = new AdClient(container, AppConfig.isNeedHomepageAd(this.getResources()), ad, new AdReceiveHandler(this));
		// Without a network connection the client is created but never executed.
		if (NetTools.canNetworking(getApplicationContext())) {
			adClient.execute(true);
		}
	}

	@Override
	public void finish() {
		// RecommendAd data is cleared before the superclass finish runs.
		RecommendAd.clearData();
		super.finish();
	}

	private void playEggSound() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume is the ring stream's level as a fraction of its maximum, used for both
		// channels. For example, 5 of 7 gives about 0.71. The float cast avoids integer division,
		// which would give 0.
		float volume = am.getStreamVolume(AudioManager.STREAM_RING) / (float) am.getStreamMaxVolume(AudioManager.STREAM_RING);
		soundPool.play(eggSoundIds[eggIndex], volume, volume, 1, 0, 1.0f);
		// Steps 0 to 1 to 2, then wraps back to 0.
		eggIndex = eggIndex >= 2 ? 0 : (eggIndex + 1);
		AnimationDrawable ad = (AnimationDrawable) eggImage.getDrawable();
		if (ad != null) {
			// Stopping first lets start replay the frame animation from its first frame on every
			// tap.
			ad.stop();
			ad.start();
		}
	}
}
