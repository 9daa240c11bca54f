/*
 * Compose screen that shares one picture, chosen by shareType. Type 1001 requires a valid
 * WeiboAuthPrefs token and shows mention, emoji, location and topic buttons. Type 1002 restores a
 * Tencent session and adds an album spinner. Type 1003 restores a Tencent session only. onCreate
 * must run readIntentExtras before initViews, because initViews branches on shareType and fills
 * the text box from shareText. It then builds the preview dialog, where a GIF is animated by a
 * GifClock calling updateProgress. Helper listeners and runnables receive the activity and work on
 * its package-private fields, posting UI work to uiHandler.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.gif.GifClock;
import com.renvozo.facemytest1.gif.GifClockListener;
import com.renvozo.facemytest1.gif.GifLoadSession;
import com.renvozo.facemytest1.gif.GifLoader;
import com.renvozo.facemytest1.gif.GifView;
import com.renvozo.facemytest1.push.PushManager;
import com.renvozo.facemytest1.utils.DpConverter;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SinaOrQzoneShareActivity extends AppBaseFragmentActivity implements GifClockListener {
	Tencent tencent;
	String sharePicPath;
	EditText textEdit;
	TextView textNumView;
	private ImageView thumbnailView;
	private Button shareButton;
	private ImageView atFriendsButton;
	ImageView locationButton;
	private ImageView faceButton;
	private ImageView topicButton;
	GridView faceGrid;
	SsoHandler ssoHandler;
	LocationTools locationTools;
	InputMethodManager inputMethodManager;
	ShareProcessDialog processDialog;
	Spinner albumSpinner;
	boolean isFaceGridShown = false;
	boolean isLocated = false;
	boolean isLoading = false;
	Dialog thumbnailDialog;
	private GifView gifView;
	private String shareText;
	int textLength = 0;
	UploadThread uploadThread = null;
	HashMap albumMap = null;
	GifLoader gifLoader;
	String sinaFocusText;
	String sinaUserId;
	static double[] lastLocation;
	/**
	 * Message code sent to uiHandler whenever the preview image cannot be set up.
	 */
	private static final int SET_SHOWPIC_DIALOG = 4115;
	/**
	 * Used when the intent carries no "shareType". readIntentExtras overwrites it.
	 */
	int shareType = 1001;
	private GifClock gifAnimator;
	/**
	 * Stays true until showThumbnailDialog checks the file extension.
	 */
	boolean isGifImage = true;
	boolean needsReLogin = false;

	Handler uiHandler;
	Handler workHandler;
	boolean isAlbumMissing = false;

	/**
	 * Both handlers exist before onCreate, so the listeners created during setup can post to them
	 * at once.
	 */
	public SinaOrQzoneShareActivity() {
		super();
		this.uiHandler = new ShareHandler(this);
		this.workHandler = new LocationHandler(this);
		
	}
	
	/**
	 * Puts a 55x55 dp thumbnail into thumbnailView, then builds the preview dialog. Files ending
	 * in .gif or .mtg go through GifLoader; other files are decoded at reqWidth x reqHeight. Any
	 * Exception sends SET_SHOWPIC_DIALOG. An OutOfMemoryError retries at half size, for example
	 * 1000x1200, then 500x600, then 250x300, with no lower limit in this code.
	 */
	private void showThumbnailDialog(final int reqWidth, final int reqHeight) {
		try {
			final Bitmap extractThumbNail = ShareUtil.extractThumbNail(this.sharePicPath, DpConverter.dpToPx(55),
					DpConverter.dpToPx(55), true, DpConverter.dpToPx(8), true);
			this.thumbnailView.setImageBitmap(extractThumbNail);
			// Lower-cased first, so "PIC.GIF" also counts as animated.
			this.isGifImage = (this.sharePicPath.toLowerCase().endsWith(".mtg") || this.sharePicPath.toLowerCase()
					.endsWith(".gif"));

			this.thumbnailDialog = new Dialog(this, R.style.dialog);
			this.thumbnailDialog.setContentView(R.layout.share_showpic_dialog);
			this.gifView = (GifView) this.thumbnailDialog.findViewById(R.id.gif_view);
			final ProgressBar progressBar = (ProgressBar) this.thumbnailDialog.findViewById(R.id.progress);
			this.gifView.setOnClickListener(new DismissDialogClickListener(this));
			this.thumbnailDialog.setOnDismissListener(new ShareDismissListener(this));
			if (this.isGifImage) {
					this.gifLoader = new GifLoader(this);
					final GifLoadSession gifLoadSession = new GifLoadSession(this);
					this.gifLoader.init(getSupportFragmentManager(), gifLoadSession);
					this.gifLoader.loadGif(this.sharePicPath, this.gifView, progressBar,
							new GifViewInitializer(this));
					thumbnailDialog.setOnShowListener(new ShareShowListener(this));
			} else {
				final Bitmap decodeSampledBitmap = ShareUtil.decodeSampledBitmap(this.sharePicPath, reqWidth, reqHeight,
						Bitmap.Config.RGB_565);
				if (!decodeSampledBitmap.isRecycled() && decodeSampledBitmap != null) {
					this.gifView.setImageBitmap(decodeSampledBitmap);
				} else {
					this.uiHandler.sendEmptyMessage(SET_SHOWPIC_DIALOG);
				}
			}
			// A touch outside dismisses the dialog, which runs ShareDismissListener.
			this.thumbnailDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			this.uiHandler.sendEmptyMessage(SET_SHOWPIC_DIALOG);
		} catch (OutOfMemoryError e) {
			LogUtil.error("setThumbnailAndImgDialog OutOfMemoryError");
			showThumbnailDialog(reqWidth / 2, reqHeight / 2);
		}
	}
	
	/**
	 * Fills the album spinner with the values of the parsed map, in the map's iteration order, and
	 * preselects the value equal to the saved "select_album" preference. With values A, B, C and a
	 * saved B, selected becomes 1. With no match it stays 0; if several values match, the last one
	 * wins. An empty map hides the spinner and its split line.
	 */
	void loadAlbums(final String response) {
		albumMap = ShareUtil.parseAlbumMap(response);
		if (albumMap.size() > 0) {
			final List list = new ArrayList();
			final Iterator iterator = this.albumMap.entrySet().iterator();
			final String savedAlbum = PrefsUtils.getString("ShareData", "select_album", "");
			int selected = 0;
			int index = 0;
			while (iterator.hasNext()) {
				final Map.Entry entry = (Map.Entry) iterator.next();
				list.add(entry.getValue());
				if (savedAlbum.equals(entry.getValue())) {
					selected = index;
				}
				++index;
			}
			final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.albumSpinner.setAdapter(adapter);
			this.albumSpinner.setSelection(selected);
			this.albumSpinner.setVisibility(View.VISIBLE);
			this.findViewById(R.id.img_split_line).setVisibility(View.VISIBLE);
		} else {
			this.albumSpinner.setVisibility(View.GONE);
			this.findViewById(R.id.img_split_line).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates the Tencent client and restores the saved session; without one it shows a "login
	 * first" toast and finishes. isQzone picks the top-bar logo. The title uses the cached
	 * "get_simple_userinfo" preference; when that is empty it is fetched asynchronously through
	 * TitleUpdateListener.
	 */
	private void setupQzone(final boolean isQzone) {
		tencent = Tencent.createInstance(StringCrypt.getKeyB(), this);
		if (!TencentAuthPrefs.restoreSession(BaseApplication.getInstance(), tencent)) {
			Toast.makeText(getApplicationContext(), R.string.share_loginfirst, Toast.LENGTH_SHORT).show();
			// finish() only asks for the activity to close, so initViews keeps running after this
			// returns.
			this.finish();
		} else {
			if (isQzone) {
				this.findViewById(R.id.topbar_share_logo).setBackgroundResource(R.drawable.logo_qzone);
			} else {
				this.findViewById(R.id.topbar_share_logo).setBackgroundResource(R.drawable.logo_tencent_weibo);
			}
			final String userInfo = PrefsUtils.getString("ShareData", "get_simple_userinfo", null);
			if (TextUtils.isEmpty(userInfo)) {
				tencent.requestAsync("user/get_simple_userinfo", null, "GET",
						new TitleUpdateListener(this, this, "get_simple_userinfo", true, false), null);
			} else {
				final String nickname = ShareUtil.getNickname(userInfo);
				if (nickname != null && !"".equals(nickname)) {
					((TextView) this.findViewById(R.id.topbar_title)).setText(nickname);
				}
			}
		}
	}
	
	/**
	 * Reads the picture path, type and text from the Intent. A missing path shows a toast and
	 * finishes. An empty text falls back to the share text that PushManager stores for type 1001
	 * or 1002; type 1003 gets no fallback, and bindListeners then uses the default text resource.
	 */
	private void readIntentExtras() {
		final Intent intent = this.getIntent();
		this.sharePicPath = intent.getStringExtra("sharePicPath");
		if (this.sharePicPath == null) {
			Toast.makeText(getApplicationContext(), "找不到指定图片", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// An absent extra keeps type 1001.
			this.shareType = intent.getIntExtra("shareType", 1001);
			this.shareText = intent.getStringExtra("shareText");
			if (this.shareType == 1001) {
				// Read only for type 1001; checkFocusDialog needs both of them to be non-empty.
				this.sinaUserId = intent.getStringExtra("sina_user_id");
				this.sinaFocusText = intent.getStringExtra("sina_focus_text");
			}
			if (TextUtils.isEmpty(this.shareText)) {
				if (this.shareType == 1001) {
					this.shareText = PrefsUtils.getString(PushManager.SINA_SHARE_TEXT_KEY, null);
				} else if (this.shareType == 1002) {
					this.shareText = PrefsUtils.getString(PushManager.QZONE_SHARE_TEXT_KEY, null);
				} else {
					if (this.shareType == 1003) {
					}
				}
			}
		}
	}
	
	/**
	 * Sets up the views for the current type first, then the shared views, then the listeners;
	 * bindListeners needs every one of those views found first. For type 1001 an invalid token
	 * returns early, so nothing else is bound.
	 */
	private void initViews() {
		if (this.shareType == 1001) {
			if (!WeiboAuthPrefs.getToken(this).isSessionValid()) {
				Toast.makeText(getApplicationContext(), R.string.share_loginfirst, Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}
			this.findViewById(R.id.topbar_share_logo).setBackgroundResource(R.drawable.img_share_logo_weibo_b);
			final String userName = WeiboAuthPrefs.getUserName(this);
			if (userName != null && !"".equals(userName)) {
				((TextView) this.findViewById(R.id.topbar_title)).setText(userName);
			} else {
				// With no cached user name, AuthCheckThread is started instead of setting the
				// title here.
				new AuthCheckThread(this).start();
			}
			this.atFriendsButton = (ImageView) this.findViewById(R.id.btn_share_atfriends);
			this.atFriendsButton.setVisibility(View.VISIBLE);
			this.faceButton = (ImageView) this.findViewById(R.id.btn_share_face);
			this.faceButton.setVisibility(View.VISIBLE);
			this.locationButton = (ImageView) this.findViewById(R.id.btn_share_location);
			this.locationButton.setVisibility(View.VISIBLE);
			this.topicButton = (ImageView) this.findViewById(R.id.btn_share_topic);
			this.topicButton.setVisibility(View.VISIBLE);
			this.faceGrid = (GridView) this.findViewById(R.id.gridv_share_face);
			this.faceGrid.setAdapter(new EmojiUtil(this));
		} else if (this.shareType == 1002) {
			this.setupQzone(true);
			this.albumSpinner = (Spinner) this.findViewById(R.id.sp_share_qzone_album);
			this.albumSpinner.setOnItemSelectedListener(new AlbumSpinnerListener(this));
			// A cached album list is shown directly; otherwise "photo/list_album" is requested
			// asynchronously and AlbumLoadListener receives the response.
			final String albumList = TencentAuthPrefs.getAlbumList(this.getApplicationContext());
			if (TextUtils.isEmpty(albumList)) {
				this.tencent.requestAsync("photo/list_album", null, "GET", new AlbumLoadListener(
						this, this, "list_album", true, false), null);
			} else {
				this.loadAlbums(albumList);
			}
		} else if (this.shareType == 1003) {
			this.setupQzone(false);
		}
		this.textEdit = (EditText) this.findViewById(R.id.edt_share_text);
		this.textNumView = (TextView) this.findViewById(R.id.tvw_share_textNum);
		this.thumbnailView = (ImageView) this.findViewById(R.id.ivw_share_thumbnail);
		this.shareButton = (Button) this.findViewById(R.id.topbar_share);
		this.processDialog = new ShareProcessDialog(this, new ShareButtonClickListener(this));
		this.bindListeners();
		this.scheduleDelayed();
	}
	
	/**
	 * The focus step happens at most once for each zip path, because the shown flag is stored
	 * under the zip path string itself as the key. If the path is set, not yet flagged, and both
	 * Sina fields are non-empty, the flag is stored and SetResultRunnable is posted. In every
	 * other case FinishRunnable is posted, so the second call for the same path falls through to
	 * it.
	 */
	final void checkFocusDialog() {
		final String zipPath = PrefsUtils.getString("EXTRA_AD_ACTIVITY_ZIP_PATH", null);
		if (zipPath != null) {
			final boolean hasShown = PrefsUtils.getBoolean(zipPath, false);
			LogUtil.debug("SinaOrQzoneShareActivity",
					"sina: + hasShowFocusDialog:" + hasShown + " zipPath:" + zipPath);
			if (!hasShown && !TextUtils.isEmpty(this.sinaFocusText)
					&& !TextUtils.isEmpty(this.sinaUserId)) {
				PrefsUtils.putBoolean(zipPath, true);
				this.uiHandler.post(new SetResultRunnable(this));
				return;
			}
		}
		this.postDeferred();
	}
	
	private void postDeferred() {
		this.uiHandler.post(new FinishRunnable(this));
	}
	
	/**
	 * The mention, location, emoji, topic and face-grid listeners are bound only for type 1001,
	 * the only branch that found those views. ContentWatcher is added before setText, so it also
	 * sees the initial text.
	 */
	private void bindListeners() {
		this.thumbnailView.setOnClickListener(new ShowDialogClickListener(this));
		this.shareButton.setOnClickListener(new SendClickListener(this));
		if (this.shareType == 1001) {
			this.atFriendsButton.setOnClickListener(new AtFriendsClickListener(this));
			this.locationButton.setOnClickListener(new LocateClickListener(this));
			this.faceButton.setOnClickListener(new EmojiToggleClickListener(this));
			this.topicButton.setOnClickListener(new TopicInsertClickListener(this));
			this.textEdit.setOnClickListener(new HidePanelClickListener(this));
			this.faceGrid.setOnItemClickListener(new EmojiItemClickListener(this));
		}
		this.textEdit.addTextChangedListener(new ContentWatcher(this));
		if (this.shareText != null && !"".equals(this.shareText)) {
			this.textEdit.setText(this.shareText);
		} else {
			this.textEdit.setText(R.string.share_default_text);
		}
		this.findViewById(R.id.topbar_go_back).setOnClickListener(new FinishClickListener(this));
	}
	
	/**
	 * SoftInputShowTask runs 300 ms later on the Timer's background thread. onResume schedules it
	 * again only while the preview dialog is not showing.
	 */
	final void scheduleDelayed() {
		final Timer timer = new Timer();
		timer.schedule(new SoftInputShowTask(this), 300L);
	}
	
	/**
	 * The title is set through uiHandler by TitleSetterRunnable; a null name posts nothing, but an
	 * empty name is still posted.
	 */
	final void loadUserNameAsync() {
		final String userName = WeiboAuthPrefs.getUserName(this.getApplicationContext());
		if (userName != null) {
			this.uiHandler.post(new TitleSetterRunnable(this, userName));
		}
	}
	
	/**
	 * Stops any running GifClock through stopGifAnimator, then starts a fresh one. Frames
	 * arrive in updateProgress.
	 */
	public void startGifAnimator() {
		this.stopGifAnimator();
		this.gifAnimator = new GifClock();
		this.gifAnimator.setListener(this);
		this.gifAnimator.start();
	}
	
	@Override
	public void updateProgress(final long n) {
		if (this.gifView != null) {
			this.gifView.setFrameTime(n);
		}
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

	/**
	 * Does nothing when no GifClock is running.
	 */
	public void stopGifAnimator() {
		if (this.gifAnimator != null) {
			this.gifAnimator.stop();
			this.gifAnimator = null;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (intent != null && resultCode == 0) {
			final String stringExtra = intent.getStringExtra("name");
			if (stringExtra != null) {
				this.textEdit.getText().insert(this.textEdit.getSelectionStart(), "@" + stringExtra + " ");
			}
			(this.inputMethodManager = (InputMethodManager) this.textEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 1);
			if (this.faceGrid != null) {
				this.faceGrid.setVisibility(View.GONE);
			}
		}
		if (this.tencent != null) {
			this.tencent.onActivityResult(requestCode, resultCode, intent);
		}
		if (this.ssoHandler != null) {
			this.ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_share_sina_qzone);
		this.readIntentExtras();
		this.initViews();
		// The preview width is capped at 1000 px and the height is 1200 px: a 1440-px-wide screen
		// asks for 1000x1200, a 720-px screen for 720x1200.
		this.showThumbnailDialog(Math.min(com.renvozo.util.app.ScreenUtil.getScreenWidth(), 1000), 1200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// LocationTools is created only when location was requested, so it may still be null here.
		if (this.locationTools != null) {
			this.locationTools.stopListening();
		}
	}
	
	@Override
	protected void onPause() {
		// Hides the keyboard only when inputMethodManager has been set on some path, such as
		// onActivityResult.
		if (this.inputMethodManager != null && this.textEdit != null) {
			this.inputMethodManager.hideSoftInputFromWindow(this.textEdit.getWindowToken(), 0);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Closes an open emoji grid each time the screen returns to the foreground.
		if (this.faceGrid != null && this.faceGrid.getVisibility() == View.VISIBLE) {
			this.faceGrid.setVisibility(View.GONE);
		}
		if (this.thumbnailDialog == null || !this.thumbnailDialog.isShowing()) {
			this.scheduleDelayed();
		}
		super.onResume();
	}

	@Override
	public void pauseContent() {
		if (this.gifView != null) {
			this.gifView.release();
		}
	}
}
