/*
 * Builds the head image for the mode set in the shared CameraController, shows it in a
 * LoadingGifView and then runs StickerProcessThread. Mode 1 crops from the camera photo with EXIF
 * rotation, mode 2 loads a history image and mode 3 crops from the album bitmap using the stored
 * face rectangle. When the view reports that loading has started, a Timer runs ProgressTimerTask
 * every 150 ms. The thread, the task and ProgressHandler each receive this activity and can reach
 * its package-private progress fields. waitAndNavigate joins the thread and then opens
 * ChooseFaceActivity, forwarding the ad flag, the transaction string and any material list.
 */
package com.renvozo.facemytest1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvozo.core.FaceProcessor;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.camera.CameraController;
import com.renvozo.facemytest1.camera.util.ExifRotation;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.ImagePathUtils;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.widget.LoadCallback;
import com.renvozo.facemytest1.widget.LoadingGifView;
import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.log.LogUtil;
import com.renvozo.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;

public class ProgressActivity extends AppBaseActivity implements
		LoadCallback {

	static final String TAG = ProgressActivity.class.getSimpleName();
	
	private Timer timer = null;

	LoadingGifView loadingView;
	CameraController cameraController;

	ArrayList<String> stickerPaths;
	ArrayList<String> materialInfos;

	long elapsedTime = 0;
	boolean loadingFinished = false;
	boolean processingFinished = false;

	private boolean fromAdActivity = false;
	protected String zhifubaoTransaction = null;

	/**
	 * Null or empty paths do nothing. The face data is looked up or created under the file name,
	 * and the returned array is not used here.
	 */
	final void processBitmap(final String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			LogUtil.debug(TAG, "processBitmap : " + imagePath);
			final String fileName = FileUtils.getFileName(imagePath);
			generateFaceData(imagePath, fileName);
		}
	}

	/**
	 * The cache is keyed by file name only, so images with the same name in different folders
	 * share one entry. createFaceData runs only on a cache miss.
	 */
	private int[] generateFaceData(String imagePath, String fileName) {
		GifCache gifCache = GifCache.getInstance();
		int[] result = gifCache.get(fileName);
		if (null == result) {
			FaceProcessor.getInstance();
			result = FaceProcessor.createFaceData(imagePath,
					fileName, this.fromAdActivity);
			gifCache.put(fileName, result);
		}
		return result;
	}

	/**
	 * A value of -1 means no timing is running. toggleTiming alternates between starting and
	 * ending a measurement.
	 */
	long startTime = -1;

	private void initCameraController() {
		cameraController = CameraController.getInstance();
		dispatchByMode();
	}

	/**
	 * Modes are set by earlier screens, for example 3 after an album pick and 2 after a history
	 * pick. Any other mode starts nothing.
	 */
	private void dispatchByMode() {
		switch (cameraController.getMode()) {
		case 1:
			processNormalMode();
			break;
		case 2:
			processOriginalMode();
			break;
		case 3:
			processSingleFace();
			break;
		default:
			break;
		}
	}

	private void processSingleFace() {
		FileUtils.mkdirsIfAbsent(AppConfig.historyStickerDir);
		String historyImagePath = ImagePathUtils.getHistoryImagePath();
		Bitmap ori = cameraController.getBitmap();
		// Element 0 is passed as a float and element 1 is cast to int. Elements 2 and 3 form the
		// head centre point.
		float[] faceRect = this.cameraController.getFaceRect();
		if (faceRect == null) {
			ToastUtil.show("数据丢失，请重新操作");
			finish();
		} else {
			PointF centerPoint = new PointF(faceRect[2], faceRect[3]);
			Bitmap result = null;
			try {
				result = FaceProcessor.getInstance().cropHead(ori, centerPoint,
						faceRect[0], (int) faceRect[1],
						cameraController.isMirrored(), true, historyImagePath);
			} catch (Exception e) {
				// reinitialize the processor and retry once
				FaceProcessor.getInstance();
				FaceProcessor.init(this);
				result = FaceProcessor.getInstance().cropHead(ori, centerPoint,
						faceRect[0], (int) faceRect[1],
						cameraController.isMirrored(), true, historyImagePath);
			}
			// Clearing the flag lets the history button show again when the previous screen
			// refreshes it.
			SettingStore.getInstance().setStickerHistoryEmpty(false);
			loadingView.setHeadBmpPath(result);
			startProcessThread();
		}
	}

	private void processNormalMode() {
		// Called again after the crop, so the two calls bracket the crop and log its cost.
		toggleTiming();
		int exif = ExifRotation.computeRotation(!cameraController
				.isFrontCamera());
		LogUtil.debug(TAG, "exifRotate:" + exif);

		FileUtils.mkdirsIfAbsent(AppConfig.historyStickerDir);
		
		String historyImagePath = ImagePathUtils.getHistoryImagePath();
		String cameraSavePath = null;
		boolean isSaveOri = SettingStore.getInstance().isSaveOri();
		// The original photo gets a save path only when the saving setting is on; otherwise null
		// is passed.
		if(isSaveOri){
			cameraSavePath = ImagePathUtils.getCameraSavePath();
		}
		
		Bitmap result = null;
		try {
			result = FaceProcessor
					.getInstance()
					.cropHeadFromCamera(cameraController.getOriginalBitmap(),
							cameraController.getFaceBox(),
							cameraController.getFaceIndex(), exif,
							cameraController.isMirrored(), true,
							historyImagePath,cameraSavePath,isSaveOri);
		} catch (Exception e) {
			// reinitialize the processor and retry once
			FaceProcessor.getInstance();
			FaceProcessor.init(this);
			result = FaceProcessor
					.getInstance()
					.cropHeadFromCamera(cameraController.getOriginalBitmap(),
							cameraController.getFaceBox(),
							cameraController.getFaceIndex(), exif,
							cameraController.isMirrored(), true,
							historyImagePath,cameraSavePath,isSaveOri);
		}
		LogUtil.debug(TAG, " isSaveOri;"+isSaveOri+" --path:"+cameraSavePath);
		if(isSaveOri){
			// Registers and scans the saved file so that gallery apps can list it.
			FileUtils.insertImage(cameraSavePath, this);
			FileUtils.scanMediaFile(cameraSavePath, this);
		}
		toggleTiming();
		if (result == null) {
			ToastUtil.show("数据丢失，请重新拍照");
			finish();
		} else {
			loadingView.setHeadBmpPath(result);
			startProcessThread();	
		}

	}

	/**
	 * The same image path both supplies the displayed bitmap and is loaded into the face
	 * processor.
	 */
	private void processOriginalMode() { // from history
		Bitmap result = BitmapUtil.loadBitmap(cameraController
				.getImagePath());
		loadingView.setHeadBmpPath(result);
		try {
			FaceProcessor.getInstance().loadHeadFromPath(
					cameraController.getImagePath());
		} catch (Exception e) {
			// reinitialize the processor and retry once
			FaceProcessor.getInstance();
			FaceProcessor.init(this);
			FaceProcessor.getInstance().loadHeadFromPath(
					cameraController.getImagePath());
		}
		startProcessThread();
	}

	/**
	 * Created with the activity; because a Thread can be started only once, each dispatch path
	 * calls startProcessThread exactly once.
	 */
	private Thread processThread = new StickerProcessThread(this);

	Handler handler = new ProgressHandler(this);

	private void startProcessThread(){

		processThread.start();
	}
	
	final void toggleTiming() {
		if (startTime != -1) {
			final long end = System.currentTimeMillis();
			LogUtil.debug(TAG, "time end: costTime ---- " + (end - startTime));
			startTime = -1;
		} else {
			startTime = System.currentTimeMillis();
			LogUtil.debug(TAG, "time start:");
		}
	}

	private void initLoadingView() {
		loadingView = ((LoadingGifView) findViewById(R.id.loading_gif));
		loadingView.setLoadCallback(this);
	}

	

	/**
	 * Blocks the caller until the processing thread ends. The finally block makes sure navigation
	 * and finish happen even if the join is interrupted.
	 */
	final void waitAndNavigate() {
		try {
			processThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			Intent intent = new Intent(this,
					ChooseFaceActivity.class);
			intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", fromAdActivity);
			intent.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTransaction);
			// The material list is attached only when it holds at least one entry.
			if(this.materialInfos != null && this.materialInfos.size() >0){
				intent.putStringArrayListExtra("MATERAL_DOWNLOAD_INFOS", materialInfos);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Checks indexes 0 to 6, that is dt01_00.EFC to dt01_06.EFC, and keeps only files that exist,
	 * so the list holds 0 to 7 paths.
	 */
	final void loadStickerPaths(){
		stickerPaths = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			String path = MaterialManager.appDataDir + "/material/sticker/dt01_0"+i+".EFC";
			if(FileUtils.fileExists(path)){
				stickerPaths.add(path);
			}
		}
	}
		
	final boolean isMinimumTimeElapsed(){
		// Inclusive threshold: an elapsedTime of exactly 3000 already counts.
		return elapsedTime>= 3000L;
	}
	
	@Override
	public void onLoadingStarted() {
		ProgressTimerTask timerTask = new ProgressTimerTask(this);
		timer = new Timer();
		// The first run happens at once because the delay is 0, then every 150 ms until onDestroy
		// cancels the timer.
		timer.scheduleAtFixedRate(timerTask, 0, 150);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);
		if (savedInstanceState == null) {
			fromAdActivity = this.getIntent().getBooleanExtra(
					"EXTRA_CAMERA_FROM_AD_ACTIVITY", false);
			zhifubaoTransaction = this.getIntent().getStringExtra(
					"ZHIFUBAO_TRANSATION");
		} else {
			fromAdActivity = savedInstanceState.getBoolean(
					"EXTRA_CAMERA_FROM_AD_ACTIVITY", false);
			zhifubaoTransaction = savedInstanceState
					.getString("ZHIFUBAO_TRANSATION");
		}
		// Must come before initCameraController, because every dispatch path calls
		// loadingView.setHeadBmpPath.
		initLoadingView();
		initCameraController();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug(TAG,"onDestory:"+System.currentTimeMillis());
		// Stops the periodic task so that it does not keep running against a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		if(loadingView !=null){
			loadingView.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back keeps the user on this screen until processing navigates away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("EXTRA_CAMERA_FROM_AD_ACTIVITY", fromAdActivity);
		outState.putString("ZHIFUBAO_TRANSATION", zhifubaoTransaction);
	}
}
