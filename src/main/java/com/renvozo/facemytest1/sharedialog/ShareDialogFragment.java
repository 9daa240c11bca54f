/*
 * Shows one GIF in a dialog with buttons that save it or share it to several targets. Each click
 * is debounced and mapped to a message code. saveAndShare then either posts the already saved path
 * straight to ShareHandler, or runs SaveGifTask, which exports first and then posts. ShareHandler
 * performs the share for that code, and ShareResultReceiver turns success broadcasts into a
 * one-time tip dialog. SharePagerAdapter and SharePageListener drive the button pager and its
 * dots. A GifClock advances the GIF frames only while the fragment is resumed.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.faceselect.GifViewBundle;
import com.renvozo.facemytest1.faceselect.SecretDialogFragment;
import com.renvozo.facemytest1.faceselect.ShareConfig;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.gif.GifClock;
import com.renvozo.facemytest1.gif.GifClockListener;
import com.renvozo.facemytest1.gif.GifMtView;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * Share dialog for one GIF. The hosting activity must implement ShareDialogListener. Its
 * hasTransaction() result picks one of two layouts: a single third-app button, or a pager of
 * share buttons.
 */
public class ShareDialogFragment extends DialogFragment implements
		View.OnClickListener, GifClockListener {
	static final String TAG = ShareDialogFragment.class.getSimpleName();

	/**
	 * Read by SharePagerAdapter.getCount and initDots; onCreate sets it to 1 in ad mode, so only
	 * firstPage is paged.
	 */
	int pageCount = 2;
	/**
	 * Time of the last accepted click, read and written only under synchronized(this); it starts
	 * at 0, so the first click always passes.
	 */
	private long lastClickTime;
	ShareDialogListener listener = null;

	private ViewPager sharePager;
	private SharePagerAdapter pagerAdapter = null;
	/**
	 * One indicator per page; stays null in ad mode or when the layout has no dot group, which
	 * SharePageListener checks.
	 */
	ImageView[] dotViews = null;

	// share method group A
	View firstPage;

	/**
	 * Set only in the pager layout; ShareHandler checks it for null because the third-app layout
	 * leaves it unset.
	 */
	ImageView saveOkView;
	ImageView tipsView;
	private Button saveButton;
	private Button weixinButton;
	private Button weiboButton;
	private Button qqButton;
	private Button qzoneButton;
	private Button timelineButton;
	/**
	 * Used for Qzone shares and fed the activity results that the SDK needs.
	 */
	Tencent tencentApi;

	// share method group B
	View secondPage;
	private Button tencentButton;

	private ShareResultReceiver shareReceiver = null;
	private GifMtView gifView;
	private ImageView closeView;
	/**
	 * Its file name is the export key in SaveGifTask, while the full path keys the saved-path
	 * lookup in GifCache.
	 */
	String gifPath;
	private GifClock gifTicker;
	SsoHandler ssoHandler;

	/**
	 * Set by ShareResultReceiver after a successful share and consumed once in onResume.
	 */
	boolean pendingTip = false;
	/**
	 * Set only for the Weixin share (code 3); ShareResultReceiver requires it before arming the
	 * tip.
	 */
	boolean shareStarted = false;
	/**
	 * Created only in ad mode; supplies ad id and share texts to ShareHandler.
	 */
	ShareConfig faceInfo;
	boolean fromAdActivity = false;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so posted
	 * saves and shares run there.
	 */
	Handler handler = new ShareHandler(this);

	/**
	 * The argument keys must match those read back in onCreate.
	 */
	public static ShareDialogFragment newInstance(String gifPath, boolean isFromAdActivity) {
		ShareDialogFragment fragment = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putString("materialPath", gifPath);
		args.putBoolean("isFromAdActivity", isFromAdActivity);
		fragment.setArguments(args);
		return fragment;
	}

	private ViewPager.OnPageChangeListener pageListener = new SharePageListener(this);

	/**
	 * Example: tapping save after an earlier save finds the path in GifCache and posts code 8 at
	 * once; otherwise a non-cancellable progress task exports first.
	 */
	private void saveAndShare(final int messageWhat) {
		String savedPath = GifCache.getInstance().getSavedPath(gifPath);
		if (savedPath != null) {
			handler.obtainMessage(messageWhat, savedPath).sendToTarget();
		} else {
			SaveGifTask saverTask = new SaveGifTask(this, getActivity(), false, "正在保存...", messageWhat);
			saverTask.execute();
		}
	}

	/**
	 * Skipped in ad mode; the first dot starts checked to match page 0.
	 */
	private void initDots(ViewGroup dotGroup) {
		if (dotGroup != null && !fromAdActivity) {
			dotGroup.removeAllViews();
			dotViews = new ImageView[pageCount];
			for (int i = 0; i != pageCount; i++) {
				ImageView dotView = new ImageView(getActivity());
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int spacing = getResources().getDimensionPixelOffset(
						R.dimen.guid_dot_spacing);
				lparam.setMargins(spacing, 0, spacing, 0);
				lparam.gravity = Gravity.CENTER;
				dotView.setLayoutParams(lparam);
				dotViews[i] = dotView;

				if (i == 0) {
					dotViews[i].setBackgroundResource(R.drawable.guide_dot_check);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.guide_dot_uncheck);
				}

				dotGroup.addView(dotView);
			}
		}
	}

	/**
	 * The listener fills the view and drives the progress bar; nothing happens if any of the three
	 * is null.
	 */
	private void initGifView(String gifPath, GifMtView view, ProgressBar progressBar) {
		LogUtil.d(TAG, "initGifView:~~:" + listener + " view:" + view + " progressBar:" + progressBar);

		if (listener != null && view != null && progressBar != null) {
			GifViewBundle viewBundle = new GifViewBundle();
			viewBundle.view = view;
			viewBundle.progressBar = progressBar;
			listener.onGifSaved(viewBundle, gifPath);
		}
	}

	private void dismissDialog() {
		dismiss();
	}

	final void showSavedToast() {
		handler.post(new ShowToastRunnable(this));
	}

	final void showSavedState() {
		saveButton.setText("已保存到相册");
		saveButton.setEnabled(false);
	}

	/**
	 * Example: last accepted click at 1000 ms, new one at 1500 ms gives 500 < 600, so it is
	 * dropped without updating lastClickTime.
	 */
	private boolean isClickTooFrequent() {
		synchronized (this) {
			long curTime = System.currentTimeMillis();
			if (curTime - lastClickTime < 600) {
				return true;
			}

			return false;
		}
	}

	private void recordClickTime() {
		synchronized (this) {
			lastClickTime = System.currentTimeMillis();
		}
	}

	/**
	 * Stops any running clock first, so only one GifClock ever feeds this fragment.
	 */
	public void startTicker() {
		stopTicker();
		gifTicker = new GifClock();
		gifTicker.setListener(this);
		gifTicker.start();
	}

	@Override
	public void updateProgress(long progress) {
		gifView.setFrameTime(progress);
	}

	public void stopTicker() {
		if (gifTicker != null) {
			gifTicker.stop();
			gifTicker = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("sample", "onActivityResult:" + requestCode + ", resultCode:"
				+ resultCode);

		if (tencentApi != null) {
			tencentApi.onActivityResult(requestCode, resultCode, data);
		}

		if (ssoHandler != null) {
			// The Weibo callback is skipped only when the code, the result and the data are all
			// empty.
			if (requestCode != 0 || resultCode != 0 || data != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ShareDialogListener) {
			listener = (ShareDialogListener) activity;
		} else {
			throw new RuntimeException("the activity must implements ShareDialogListener");
		}
	}

	public void onClick(View v) {
		if (isClickTooFrequent()) {
			return;
		}

		recordClickTime();
		// Each code here selects a case in ShareHandler.handleMessage; close just dismisses.
		switch (v.getId()) {
		case R.id.btn_share2ThirdApp4req:
			saveAndShare(17);
			break;
		case R.id.btn_save2ablum:
			saveAndShare(8);
			break;
		case R.id.btn_share2weixin:
			saveAndShare(3);
			break;
		case R.id.btn_share2qq:
			saveAndShare(6);
			break;
		case R.id.btn_share2qzone:
			saveAndShare(7);
			break;
		case R.id.btn_share2timeline:
			saveAndShare(4);
			break;
		case R.id.btn_share2weibo:
			saveAndShare(5);
			break;
		case R.id.btn_share2tencent:
			saveAndShare(16);
			break;
		case R.id.close_dialog:
			dismissDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires arguments from newInstance; without them getArguments() returns null and this
		// throws.
		gifPath = getArguments().getString("materialPath");
		fromAdActivity = getArguments().getBoolean("isFromAdActivity");
		if (fromAdActivity) {
			faceInfo = new ShareConfig();
			pageCount = 1;
		}
		LogUtil.d(TAG, "mCurGifPath" + gifPath);
		IntentFilter filter = new IntentFilter("com.renvozo.facemytest1.wxapi.MessageFilter");
		shareReceiver = new ShareResultReceiver(this);
		// Registered here and unregistered in onDestroy, so it lives for the whole fragment.
		getActivity().registerReceiver(shareReceiver, filter);

		tencentApi = Tencent.createInstance(StringCrypt.getKeyB(),
				getActivity());

		Weibo weibo = Weibo.getInstance(StringCrypt.getEmptyKey(),
				"http://callback.example/redirect.php", "email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(getActivity(), weibo);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_nodim);
		dialog.setContentView(R.layout.dialog_fragment_choose_face_share_face);
		gifView = (GifMtView) dialog.findViewById(R.id.gif_view);
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
		closeView = (ImageView) dialog.findViewById(R.id.close_dialog);

		// In the transaction layout the pager views and buttons are never inflated and stay null.
		if (listener != null && listener.hasTransaction()) {
			dialog.findViewById(R.id.lLayout_third_container).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.fLayout_viewpage_container).setVisibility(View.GONE);
			dialog.findViewById(R.id.imgView_third_bottom_bar).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.bottom_bar).setVisibility(View.GONE);

			View shareThirdBtn = dialog.findViewById(R.id.btn_share2ThirdApp4req);
			shareThirdBtn.setOnClickListener(this);
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			firstPage = layoutInflater
					.inflate(
							R.layout.choose_face_sharepop_sharelayout_viewpage_one,
							null);
			saveOkView = (ImageView) firstPage.findViewById(R.id.save_ok);
			tipsView = (ImageView) firstPage.findViewById(R.id.imgView_tips);
			weixinButton = (Button) firstPage
					.findViewById(R.id.btn_share2weixin);
			qqButton = (Button) firstPage.findViewById(R.id.btn_share2qq);
			qzoneButton = (Button) firstPage.findViewById(R.id.btn_share2qzone);
			timelineButton = (Button) firstPage
					.findViewById(R.id.btn_share2timeline);
			weiboButton = (Button) firstPage.findViewById(R.id.btn_share2weibo);
			saveButton = (Button) firstPage.findViewById(R.id.btn_save2ablum);
			// A GIF saved by an earlier dialog shows its saved state immediately.
			String savePath = GifCache.getInstance().getSavedPath(gifPath);
			if (savePath != null) {
				saveOkView.setVisibility(View.VISIBLE);
				showSavedState();
			}

			// The flip tip keeps showing until SharePageListener clears the preference on reaching
			// page 1.
			if (!fromAdActivity && PrefsUtils.getBoolean("NEED_SHOW_FLIP", true)) {
				tipsView.setVisibility(View.VISIBLE);
			}

			weixinButton.setOnClickListener(this);
			qqButton.setOnClickListener(this);
			qzoneButton.setOnClickListener(this);
			timelineButton.setOnClickListener(this);
			weiboButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);

			// add page2-tencentPage
			secondPage = layoutInflater
					.inflate(
							R.layout.choose_face_sharepop_sharelayout_viewpage_two,
							null);
			tencentButton = (Button) secondPage
					.findViewById(R.id.btn_share2tencent);
			tencentButton.setOnClickListener(this);

			sharePager = (ViewPager) dialog.findViewById(R.id.viewpage_sharepop_share);
			pagerAdapter = new SharePagerAdapter(this);
			sharePager.setAdapter(pagerAdapter);
			sharePager.setOnPageChangeListener(pageListener);

			ViewGroup dotGroup = (ViewGroup) dialog.findViewById(R.id.lLayout_sharepop_dot_group);
			initDots(dotGroup);
		}

		closeView.setOnClickListener(this);

		initGifView(gifPath, gifView, progress);

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shareReceiver != null) {
			getActivity().unregisterReceiver(shareReceiver);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		stopTicker();
		if (listener != null) {
			listener.onShareDismissed();
		}
	}

	/**
	 * The clock is stopped on pause and restarted on resume, so it runs only while the dialog is
	 * visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopTicker();
	}

	@Override
	public void onResume() {
		super.onResume();
		startTicker();
		// Cleared before showing so the tip dialog appears only once per success.
		if (pendingTip) {
			pendingTip = false;
			DialogFragment littleSecretDialog = new SecretDialogFragment();
			littleSecretDialog.show(getFragmentManager(), "little");
		}
	}

	@Override
	public void pauseContent() {
		gifView.release();
	}
}
