/*
 * Offers a camera-less way to start making a face, with buttons to go home, pick an album photo or
 * reuse a history photo, and hides the camera switch. An album pick loads the bitmap into the
 * shared CameraController in mode 3 and opens FaceConfirmActivity. A history pick either sets mode
 * 2 and opens ProgressActivity or runs FaceAnalyzeTask, depending on fromType. fromType comes from
 * the intent or the saved state and decides which history store is checked and which EXTRA_FROM
 * value is passed on. onCreate must run findViews, setListeners and setupCamera in that order,
 * because the later steps use the fields set by the earlier ones.
 */
package com.renvozo.facemytest1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renvozo.album.AlbumActivity;
import com.renvozo.album.data.MediaStoreQuery;
import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.camera.CameraController;
import com.renvozo.facemytest1.utils.ActivityTransitions;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.log.LogUtil;
import com.smk.door.DoorMainActivity;

public class NotSupportCameraActivity extends AppBaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = NotSupportCameraActivity.class.getSimpleName();
	private int fromType = 0x11; // 0x11 camera, 0x12 other entry
	/**
	 * Shared controller singleton, obtained in setupCamera; onActivityResult relies on it being
	 * set by then.
	 */
	private CameraController cameraController = null;

	private ImageButton goHomeButton;
	private ImageButton albumButton;
	private ImageButton historyButton;

	protected boolean fromAdActivity = false;
	/**
	 * When non-empty, this enables the dialog receiver and makes the home key finish the app's
	 * activities; it is also forwarded to the next screen.
	 */
	protected String zhifubaoTransaction = null;

	/**
	 * Only looks up the three buttons and hides the camera switch. It must run before
	 * setListeners and updateHistoryButton, which use these fields.
	 */
	private void findViews() {
		findViewById(R.id.btn_camera_switch).setVisibility(View.GONE);

		goHomeButton = (ImageButton) findViewById(R.id.btn_go_home);
		albumButton = (ImageButton) findViewById(R.id.btn_go_ablum);
		historyButton = (ImageButton) findViewById(R.id.btn_history_photo);

	}

	/**
	 * Puts the chosen path into the shared controller before FaceAnalyzeTask starts, so both work
	 * with the same path.
	 */
	private void showAnalyzingDialog(String path) {
		cameraController.setHistoryPath(path);
		new FaceAnalyzeTask(this, this, false,"努力分析人脸中...").execute();
	}

	private void setListeners() {
		goHomeButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
	}

	/**
	 * CameraController.init runs before getInstance so that the instance exists when it is
	 * fetched.
	 */
	private void setupCamera() {


		updateHistoryButton();

		CameraController.init();
		cameraController = CameraController.getInstance();
		
	}
	/**
	 * A fromType of 17 checks the sticker history and any other value checks the comic history.
	 * The button is hidden only while that history is empty.
	 */
	private void updateHistoryButton() {
		boolean isEmpty = false;
		if (fromType == 17) {
			isEmpty = SettingStore.getInstance().isStickerHistoryEmpty();
		} else {
			isEmpty = SettingStore.getInstance().isComicHistoryEmpty();
		}
		if(isEmpty){
			historyButton.setVisibility(View.GONE);
		}else{
			historyButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean needsStorage() {
		return true;
	}

	private boolean isFromCamera() {
		return fromType == 17;
	}

	/**
	 * Request code 2 is handled in onActivityResult. Any fromType other than 17 is passed on as
	 * 18.
	 */
	private void openHistory() {
		Intent intent = new Intent(this, HistoryHeadActivity.class);
		if(isFromCamera()){
			StatisticsReporter.recordEvent("2220107");
			intent.putExtra("EXTRA_FROM", 17);
		}else{
			StatisticsReporter.recordEvent("222010102");
			intent.putExtra("EXTRA_FROM", 18);
		}
		
		this.startActivityForResult(intent, 2);
		ActivityTransitions.slideInFromBottom(NotSupportCameraActivity.this);
	}

	/**
	 * Opens the album for a single picture under request code 1. A fromType other than 17 or 18
	 * records no event.
	 */
	private void openAlbum() {
		
		if(fromType == 17){
			StatisticsReporter.recordEvent("2220106");
		}else if(fromType == 18){
			StatisticsReporter.recordEvent("222010102");
		}

		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("isMulitSelected",
				false);
		intent.putExtra("extra_from", 2);
		this.startActivityForResult(intent, 1);
		ActivityTransitions.slideInFromBottom(this);
	}

	private void goHome() {
		if(fromType == 17){
			StatisticsReporter.recordEvent("222010101");
		}else if(fromType == 18){
			StatisticsReporter.recordEvent("222010102");
		}
		finish();
	}

	private boolean hasZhifubaoTransaction() {
		return !TextUtils.isEmpty(zhifubaoTransaction);
	}

	@Override
	public boolean shouldRegisterDialogReceiver() {
		return hasZhifubaoTransaction();
	}

	@Override
	public void onHomeKey() {
		if (hasZhifubaoTransaction()) {
			FaceAppHelper.finishActivities();
		}
	}

	/**
	 * Cancelled results and results without data are ignored for both request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED && data != null) {
			switch (requestCode) {
			case 1: { // process album

				String path = MediaStoreQuery.getFilePath(
						FaceFactoryApplication.getInstance(), data.getData());
				// A null path means the returned URI could not be resolved to a file, and nothing
				// happens.
				if (path != null) {
					Bitmap selectBitmap = BitmapUtil.loadBitmap(path);
					// A file that cannot be decoded is ignored like a missing one.
					if (selectBitmap == null) {
						break;
					}
					// Frees the pixels of the bitmap the controller held before, because
					// setAlbumBitmap replaces it.
					BitmapUtil.recycle(cameraController
							.getBitmap());
					LogUtil.info(TAG, "album bmp w = "
							+ selectBitmap.getWidth() + " h = "
							+ selectBitmap.getHeight());
					cameraController.setAlbumBitmap(selectBitmap);
					// Mode 3 makes ProgressActivity crop the head from this album bitmap using the
					// stored face rectangle.
					cameraController.setMode(3);

					Intent intent = new Intent(this,
							FaceConfirmActivity.class);
					intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY",
							fromAdActivity);
					intent.putExtra("ZHIFUBAO_TRANSATION",
							zhifubaoTransaction);
					if(isFromCamera()){
						intent.putExtra("EXTRA_FROM", 17);
					}else{
						intent.putExtra("EXTRA_FROM", 18);
					}
					startActivity(intent);
				}
				break;
			}
			case 2: {
				// Refreshed first because the history screen may have changed the stored history.
				updateHistoryButton();
				String headPath = data.getStringExtra("HIRSTORY_PATH_EXTRA");
				if (!TextUtils.isEmpty(headPath)) {
					LogUtil.debug(TAG, "headPath" + headPath);
				}
				// With a camera entry, ProgressActivity is started only when checkIsPayed returns
				// true; otherwise the result has no further effect.
				if(isFromCamera()){		
					cameraController
							.setMode(2);
					cameraController.setHistoryPath(headPath);
					Intent intent = new Intent(this, ProgressActivity.class);
					intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY",
							fromAdActivity);
					intent.putExtra("ZHIFUBAO_TRANSATION",
							zhifubaoTransaction);
					if(DoorMainActivity.checkIsPayed(this)==true)
					{
					  startActivity(intent);
					}
				}else{
					showAnalyzingDialog(headPath);
				}

				break;
			}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_go_home:
			goHome();
			break;
		case R.id.btn_go_ablum:
			openAlbum();
			break;
		case R.id.btn_history_photo:
			openHistory();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_camera_make_face);
		if (savedInstanceState == null) {
			// A missing extra defaults to 17. On recreation, the saved value takes its place.
			fromType = this.getIntent().getIntExtra("EXTRA_FROM", 17);
			LogUtil.debug(TAG, " savedInstanceState!=null "
					+ fromType);
		} else {	
			fromType = savedInstanceState.getInt("EXTRA_FROM", 17);
		}
		findViews();
		setListeners();
		setupCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from other screens may have added history entries, such as ProgressActivity
		// clearing the sticker-history empty flag.
		updateHistoryButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back.
		outState.putInt("EXTRA_FROM", fromType);

	}

}
