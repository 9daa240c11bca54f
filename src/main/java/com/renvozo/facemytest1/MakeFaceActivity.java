/*
 * Runs a camera screen that captures a face and hands it to the next step, with a separate flow
 * for calibrating the orientation of each camera. onCreate sets up the engine, views, listeners
 * and camera controller. After that, button taps, key presses and callbacks from the base class
 * (preview frames, face-detect changes, first frame) drive everything. A captured preview frame,
 * an album picture or a history entry is placed in the shared CameraController singleton with a
 * mode number (1, 3 or 2) before the next activity starts, so that activity reads its input there
 * rather than from the intent. In correct mode, a captured frame instead opens a chain of dialogs
 * that step a quarter-turn counter, store it per camera in SettingStore and relaunch this activity
 * on a chosen camera. fromType 17 selects main mode with a head-selection fragment; any other
 * value uses the head preview and a face analysis task.
 */
package com.renvozo.facemytest1;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvozo.album.AlbumActivity;
import com.renvozo.album.data.MediaStoreQuery;
import com.renvozo.core.CoreManager;
import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.camera.BaseCameraActivity;
import com.renvozo.facemytest1.camera.CameraCallback;
import com.renvozo.facemytest1.camera.CameraController;
import com.renvozo.facemytest1.camera.CameraFacingManager;
import com.renvozo.facemytest1.camera.FaceCallback;
import com.renvozo.facemytest1.camera.ui.FaceDetectListener;
import com.renvozo.facemytest1.camera.util.PreviewFrameDecoder;
import com.renvozo.facemytest1.faceselect.CorrectPreviewDialog;
import com.renvozo.facemytest1.faceselect.CorrectStartDialog;
import com.renvozo.facemytest1.faceselect.CorrectStartListener;
import com.renvozo.facemytest1.faceselect.CorrectTakeDialog;
import com.renvozo.facemytest1.faceselect.CorrectTakeListener;
import com.renvozo.facemytest1.faceselect.HeadSelectListener;
import com.renvozo.facemytest1.faceselect.PreviewListener;
import com.renvozo.facemytest1.faceselect.HeadSelectFragment;
import com.renvozo.facemytest1.utils.ActivityTransitions;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.util.app.ScreenUtil;
import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;
import com.smk.door.DoorMainActivity;

public class MakeFaceActivity extends BaseCameraActivity implements View.OnClickListener, View.OnTouchListener, PreviewListener, CorrectTakeListener,
        CorrectStartListener, HeadSelectListener, FaceCallback, FaceDetectListener, CameraCallback {
    private static final String TAG = MakeFaceActivity.class.getSimpleName();
    /**
     * Read from prefs in onCreate. While true, the loading panels stay visible until the first
     * preview frame slides them away, and the pref is then cleared so the intro plays only once.
     */
    private boolean needDisplayAnim = false;
    /**
     * Last value reported to onFaceDetectChanged; here it only decides which statistics event
     * processCapturedPhoto records.
     */
    private boolean faceDetected;
    /**
     * Quarter-turn counter for correct mode, stored modulo 4. For example, three onCameraIncorrect
     * calls from 0 give 3; a fifth gives 5, which is stored as 1. It is -1 after confirmation
     * until onImageSelected's delayed reset puts it back to 0.
     */
    private int correctionValue = 0;
    private ImageButton cameraSwitchButton;
    /**
     * Set when a camera switch starts and not cleared here, because the switch relaunches the
     * activity. Until then it blocks another switch and touch focus.
     */
    private boolean switchingCamera = false;
    private ImageButton takePhotoButton;
    private CameraController cameraController = null;
    /**
     * Bitmap decoded from a correct-mode frame, handed out through getSourceBitmap.
     */
    private Bitmap capturedBitmap = null;
    private HeadSelectFragment modeFragment;
    private ImageView headImageView;
    private ImageButton goHomeButton;
    private ImageButton goAlbumButton;
    private ImageButton historyPhotoButton;
    private ImageView faceMaskView;
    private boolean touchLocked = false;
    long lastTapTime = -1;
    /**
     * Does its work only when a non-empty transaction string was passed in: it initialises the
     * core engine and screen metrics, prepares the materials and deletes temporary files.
     */
    private void initEngine() {
        if (hasTransaction()) {
            CoreManager.getInstance();
            CoreManager.init(FaceFactoryApplication.getInstance());
            ScreenUtil.init(MakeFaceActivity.this);
            FaceAppHelper.unzipMaterialsIfNeeded();
            FaceAppHelper.deleteTempFiles();
        }
    }
   /**
    * Only in correct mode does this open the first calibration dialog; its callback onStartCorrect
    * continues the chain with the preview dialog.
    */
   private void showStartDialog(){
        if (isCorrectMode) {
            CorrectStartDialog correctStart = CorrectStartDialog.newInstance();
            correctStart.show(getSupportFragmentManager(), "start");
        }
    }
    /**
     * Called from onPreviewFrame once the frame is on the controller. Main mode records
     * camera-facing and face-detected events, then starts ProgressActivity only when
     * DoorMainActivity.checkIsPayed returns true; otherwise nothing is launched. Other modes
     * record their own events and run FaceAnalyzeTask, with this activity as both context and
     * callback.
     */
    private void processCapturedPhoto(){
        if (isMainMode()) {
            if (CameraFacingManager.getInstance().isFrontFacing()) {
                StatisticsReporter.recordEvent("222010102");
            } else {
                StatisticsReporter.recordEvent("222010103");
            }
            if (faceDetected) {
                StatisticsReporter.recordEvent("222010104");
            } else {
                StatisticsReporter.recordEvent("222010105");
            }
            // The intent carries only the ad flag and the transaction; the frame itself reaches
            // ProgressActivity through the CameraController singleton.
            Intent intent = new Intent(this, ProgressActivity.class);
            intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", cameraFromAdActivity);
            intent.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTransaction);
            if (DoorMainActivity.checkIsPayed(this))
            startActivity(intent);
        } else {

            if (CameraFacingManager.getInstance().isFrontFacing()) {
                StatisticsReporter.recordEvent("2220202");
            } else {
                StatisticsReporter.recordEvent("2220203");
            }
            if (faceDetected) {
                StatisticsReporter.recordEvent("2220204");
            } else {
                StatisticsReporter.recordEvent("2220205");
            }
            new FaceAnalyzeTask(this, this, false, "努力分析人脸中...").execute();
        }
    }

    /**
     * Hides the switch button when the device reports fewer than two cameras. Keeps the loading
     * panels only when the intro is due. faceMaskView is bound only outside correct mode, and
     * headImageView only outside both main and correct mode, so showHeadImage and showHeadPreview
     * rely on being called in those modes. Correct mode hides the top bar, history and album
     * controls.
     */
    private void bindViews(){
        cameraSwitchButton = (ImageButton) findViewById(R.id.btn_camera_switch);
        goHomeButton = (ImageButton) findViewById(R.id.btn_go_home);
        goAlbumButton = (ImageButton) findViewById(R.id.btn_go_ablum);
        historyPhotoButton = (ImageButton) findViewById(R.id.btn_history_photo);
        takePhotoButton = (ImageButton) findViewById(R.id.btn_takephoto);
        if (CameraFacingManager.getInstance().getCameraCount() < 2) {
            cameraSwitchButton.setVisibility(View.GONE);
        }
        if (!needDisplayAnim) {
            final ImageView topImageView = (ImageView) findViewById(R.id.loading_top);
            final ImageView bottomImageView = (ImageView) findViewById(R.id.loading_bottom);
            topImageView.setVisibility(View.GONE);
            bottomImageView.setVisibility(View.GONE);
        }
        if (!isCorrectMode) {
            faceMaskView = (ImageView) findViewById(R.id.iv_face_mask);
            if (!isMainMode()) {
                headImageView = (ImageView) findViewById(R.id.head_img);
            }
        } else {
            findViewById(R.id.rl_camera_top).setVisibility(View.GONE);
            historyPhotoButton.setVisibility(View.GONE);
            goAlbumButton.setVisibility(View.GONE);
        }
        // Preview touches go to onTouch for tap-to-focus.
        previewLayout.setOnTouchListener(this);
    }

    /**
     * Must run after bindViews, because it dereferences the views that bindViews looked up.
     */
    private void setListeners(){
        goHomeButton.setOnClickListener(this);
        goAlbumButton.setOnClickListener(this);
        historyPhotoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        faceDetectView.setFaceDetectListener(this);
    }


        /**
         * The head-selection fragment is added only in main mode outside correct mode;
         * onPreviewFrame reads the selected head path from it in main mode. The CameraController
         * singleton is initialised here before any frame or result fills it.
         */
        private void setupCamera() {
            if (isMainMode() && !isCorrectMode) {
                loadModeFragment();
            }
            updateHistoryButton();
            CameraController.init();
            cameraController = CameraController.getInstance();
        }

        /**
         * fromType 17 checks the sticker history and any other value checks the comic history. The
         * button is visible only when the chosen history is not empty. This also runs from
         * onRestart and after a history result, so it follows changes made on other screens.
         */
        private void updateHistoryButton() {
            if (fromType == 17 ? SettingStore.getInstance().isStickerHistoryEmpty() : SettingStore.getInstance().isComicHistoryEmpty()) {
                historyPhotoButton.setVisibility(View.GONE);
            } else {
                historyPhotoButton.setVisibility(View.VISIBLE);
            }
        }
        private boolean isMainMode() {
            return fromType == 17;
        }
    /**
     * Request code 2 comes back to onActivityResult. EXTRA_FROM 17 or 18 tells the history screen
     * which mode opened it.
     */
    private  void openHistory() {
        Intent intent = new Intent(this, HistoryHeadActivity.class);
        if (isMainMode()) {
            StatisticsReporter.recordEvent("2220107");
            intent.putExtra("EXTRA_FROM", 17);
        } else {
            StatisticsReporter.recordEvent("2220207");
            intent.putExtra("EXTRA_FROM", 18);
        }
        startActivityForResult(intent, 2);
        ActivityTransitions.slideInFromBottom(this);
    }

    /**
     * Opens the album in single-select mode with request code 1. A statistics event is recorded
     * only for fromType 17 or 18.
     */
    private void openAlbum() {
        if (fromType == 17) {
            StatisticsReporter.recordEvent("2220106");
        } else if (fromType == 18) {
            StatisticsReporter.recordEvent("2220206");
        }
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("isMulitSelected", false);
        intent.putExtra("extra_from", 2);
        startActivityForResult(intent, 1);
        ActivityTransitions.slideInFromBottom(this);
    }

    /**
     * Reuses a fragment the manager restored with the activity; otherwise it adds a new one.
     * commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    private void loadModeFragment() {
        modeFragment = (HeadSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        if (modeFragment != null) {
            LogUtil.i(TAG, "loadModeFragment and the fragment is not null! I think is restore!");
        } else {
            modeFragment = new HeadSelectFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_container, modeFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * When launched as an image-capture request, reports a cancel to the caller. The core engine
     * is released before the activity finishes.
     */
    private void exitToHome() {
        if (fromType == 17) {
            StatisticsReporter.recordEvent("222010101");
        } else if (fromType == 18) {
            StatisticsReporter.recordEvent("222010102");
        }
        if (isImageCaptureIntent()) {
            setResult(RESULT_CANCELED, null);
        }
        CoreManager.getInstance().release();
        finish();
    }

    private void takePhoto() {
        takePicture();
    }

    @Override
    protected FaceCallback getFaceCallback() {
        return this;
    }

    @Override
    protected CameraCallback getCameraCallback() {
        return this;
    }

    /**
     * Called from onFirstPreviewFrame when the intro plays, so the switch button is hidden if the
     * facing manager says switching is not possible.
     */
    private void hideSwitchIfUnsupported() {
        if (!CameraFacingManager.getInstance().canSwitchCamera()) {
            cameraSwitchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while a switch is already running or when getCameraState returns 3. Fades out
     * the face frame, then relaunches on the opposite camera through restartWithFacing, which
     * finishes this instance.
     */
    private void switchCamera() {
        if (switchingCamera)
            return;
        if (getCameraState() == 3)
            return;

        touchLocked = true;
        switchingCamera = true;

        if(faceDetectView.getVisibility() == View.VISIBLE){
            faceDetectView.setVisibility(View.GONE);
            faceDetectView.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
        }
        if (CameraFacingManager.getInstance().isFrontFacing()) {
            restartWithFacing(CameraFacingManager.getInstance().getBackCameraId());
        } else {
            restartWithFacing(CameraFacingManager.getInstance().getFrontCameraId());
        }
    }

    @Override
    public void onIdle() {

    }
    /**
     * Shows the selected head image as a mask over the preview. A bitmap that fails isAvailable
     * leaves the current mask unchanged.
     */
    @Override
    public void showHeadImage(int headId, String path) {
        Bitmap bitmap = BitmapUtil.loadBitmap(path);
        if (BitmapUtil.isAvailable(bitmap)) {
            faceMaskView.setImageBitmap(bitmap);
        }
    }

    /**
     * Closing a calibration dialog finishes the activity when finishAfterCorrect is set. Otherwise
     * it resets the preview and relaunches on the front camera.
     */
    @Override
    public void onDialogClosed(DialogFragment dialog) {
        LogUtil.i(TAG, "closeCorrect");
        dialog.dismiss();
        if (finishAfterCorrect) {
            finish();
        } else {
            postResetPreview();
            restartWithFacing(CameraFacingManager.getInstance().getFrontCameraId());
        }
    }
    /**
     * Seeds the counter from the stored orientation of the current camera, so stepping continues
     * from the saved value. For example, a stored 2 becomes 3 after one onCameraIncorrect.
     */
    @Override
    public void onStartCorrect(CorrectStartDialog dialog) {
        dialog.dismiss();
        if (CameraFacingManager.getInstance().isBackFacing()) {
            correctionValue = SettingStore.getInstance().getRearOrientation();
            LogUtil.d(TAG, "startCorrect rear value:" + correctionValue);

        } else {
            correctionValue = SettingStore.getInstance().getFrontOrientation();
            LogUtil.d(TAG, "startCorrect front value:" + correctionValue);
        }
        CorrectPreviewDialog.newInstance().show(getSupportFragmentManager(), "preview");
    }
    /**
     * Last calibration step. The take dialog's value is stored as the image orientation of the
     * current camera. A relaunch is then posted: on the front camera when finishAfterCorrect is
     * set, otherwise on the back camera. The delayed runnable sets the counter back to 0 from the
     * -1 left by onCameraCorrectConfirmed.
     */
    @Override
    public void onImageSelected(CorrectTakeDialog dialog, int value) {
        dialog.dismiss();
        if (CameraFacingManager.getInstance().isBackFacing()) {
            SettingStore.getInstance().setRearImageOrientation(value);
            LogUtil.d(TAG, "startCorrect rear value:" + value);
        } else {
            SettingStore.getInstance().setFrontImageOrientation(value);
            LogUtil.d(TAG, "startCorrect front value:" + value);
        }
        if (finishAfterCorrect) {
            postRestartOnFrontCamera();
        } else {
            postRestartOnBackCamera();
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               correctionValue = 0;
            }
        }, 200);
    }
    /**
     * Posts the relaunch to mainHandler, so it runs after the current dialog callback returns.
     */
    private void postRestartOnBackCamera() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                 restartWithFacing(CameraFacingManager.getInstance().getBackCameraId());
            }
        });
    }

    private void postRestartOnFrontCamera() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                 restartWithFacing(CameraFacingManager.getInstance().getFrontCameraId());
            }
        });
    }
    /**
     * Chooses rear or front by comparing the current id with the back camera id. It stores the
     * counter modulo 4 (6 becomes 2), then takes a picture; in correct mode that frame reaches
     * decodeCapturedFrame through onPreviewFrame.
     */
    @Override
    public void onCameraCorrectConfirmed(CorrectPreviewDialog dialog) {
        dialog.dismiss();
        if (CameraFacingManager.getInstance().getCurrentCameraId() == CameraFacingManager.getInstance().getBackCameraId()) {
            SettingStore.getInstance().setRearOrientation(correctionValue % 4);
            LogUtil.d(TAG, "onCameraCorrect rear value:" + correctionValue % 4);
        } else {
            SettingStore.getInstance().setFrontOrientation(correctionValue % 4);
            LogUtil.d(TAG, "onCameraCorrect front value:" + correctionValue % 4);
        }
        // Set to -1 once the value is stored. onImageSelected puts it back to 0 after a 200
        // ms delay.
        correctionValue = -1;
        takePicture();
    }

    /**
     * The flag is always updated. The view change is handed to mainHandler as message 9 with a
     * Boolean obj, and only when faceDetectView exists.
     */
    @Override
    public void onFaceDetectChanged(boolean isDetected) {
        faceDetected = isDetected;
        if(faceDetectView != null){
            Message msg = mainHandler.obtainMessage(9);
            if (isDetected) {
                msg.obj = true;
            } else {
                msg.obj = false;
            }
            msg.sendToTarget();
        }
    }
    /**
     * Converts the raw preview bytes to a bitmap using the preview size and the front-facing flag.
     * It keeps the bitmap for getSourceBitmap, then opens the take dialog that reads it.
     */
    private void decodeCapturedFrame(byte[] data, int width, int height) {
        capturedBitmap = PreviewFrameDecoder.decodeToBitmap(data, width, height, CameraFacingManager.getInstance().isFrontFacing());
        CorrectTakeDialog.newInstance().show(getSupportFragmentManager(), "take");
    }
    /**
     * Marks capture step 1 first, then drops the frame if the capture was cancelled. Outside
     * correct mode, main mode takes the fragment's selected head path, clears the selection and
     * marks the sticker history as not empty. Every other mode passes a null head path. The
     * controller receives the frame, mode 1, size, head path and facing before
     * processCapturedPhoto runs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        setCaptureStep(1);
        if (isCaptureCancelled()) {
            return;
        }
        final int width = camera.getParameters().getPreviewSize().width;
        final int height = camera.getParameters().getPreviewSize().height;
        if (isCorrectMode) {
            decodeCapturedFrame(data, width, height);
        }else {
            prepareCapture();
            String headPath = null;
            if (isMainMode()) {
                headPath = modeFragment.getSelectedHeadPath();
                modeFragment.clearSelection();
                if (SettingStore.getInstance().isStickerHistoryEmpty()) {
                    SettingStore.getInstance().setStickerHistoryEmpty(false);
                }
            }
            cameraController.setFrameData(data);
            cameraController.setMode(1);
            cameraController.setWidth(width);
            cameraController.setHeight(height);
            cameraController.setHeadPath(headPath);
            cameraController.setBackFacing(CameraFacingManager.getInstance().isBackFacing());
            processCapturedPhoto();
        }
    }
    @Override
    public boolean hasPendingTransaction() {
        return hasTransaction();
    }

    /**
     * Broadcasts the finish action only when a transaction string is present.
     */
    @Override
    public void onHomeKeyPressed() {
        if (hasTransaction()) {
            LogUtil.i(TAG, "doActionReceiveHomeEvent");
            sendBroadcast(new Intent("ACTION_FINISH_ACTIVTIY"));
        }
    }
    /**
     * Stops and restarts the preview from mainHandler rather than inside the calling callback.
     */
    private void postResetPreview() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
                startPreview();
            }
        });
    }

    /**
     * A null or empty transaction string counts as no transaction.
     */
    private boolean hasTransaction() {
        return !TextUtils.isEmpty(zhifubaoTransaction);
    }
    /**
     * Tries a sibling file first by replacing ".png" with "_show.png", so a/b.png becomes
     * a/b_show.png. Each axis is scaled to 105% of the view on its own, and a negative translation
     * centres the image so the overflow splits evenly. For example, a 200x300 view with a 100x100
     * bitmap gives rates of 2.1 and 3.15, a drawn size of 210x315 and offsets of -5 and -7.5. Face
     * analysis starts afterwards.
     */
    private void showHeadPreview(String headPath) {
        String showPath = headPath.replace(".png", "_show.png");
        LogUtil.i(TAG, "showPath:" + showPath);
        Bitmap headBitamp = BitmapUtil.loadBitmap(showPath);
        // A head kept without a "_show.png" sibling is shown itself.
        if (headBitamp == null) {
            headBitamp = BitmapUtil.loadBitmap(headPath);
        }
        Matrix m = new Matrix();
        int vWidth = headImageView.getWidth();
        int vHeight = headImageView.getHeight();
        int bWidth = headBitamp.getWidth();
        int bHeight = headBitamp.getHeight();

        float xRate = vWidth * 1.05f / bWidth;
        float yRate = vHeight * 1.05f / bHeight;

        float x =  -(bWidth * xRate - vWidth) / 2f;
        float y = -(bHeight * yRate - vHeight) / 2f;

        m.postScale(xRate, yRate);
        m.postTranslate(x, y);
        headImageView.setScaleType(ImageView.ScaleType.MATRIX);
        headImageView.setImageMatrix(m);
        headImageView.setImageBitmap(headBitamp);
         new FaceAnalyzeTask(this, this, false, "努力分析人脸中...").execute();
    }
    /**
     * Moves a view y pixels upward over 1500 ms and does not keep the end transform.
     */
    private Animation createSlideUpAnimation(int y) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,  0 - y);
        translateAnimation.setDuration(1500);
        translateAnimation.setFillAfter(false);
        return translateAnimation;
    }
    /**
     * Same as the upward slide, but moves the view y pixels downward.
     */
    private Animation createSlideDownAnimation(int y) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, +y);
        translateAnimation.setDuration(1500);
        translateAnimation.setFillAfter(false);
        return translateAnimation;
    }

    /**
     * When the intro is due, clears the flag in memory and in prefs so it runs only once, and
     * hides the switch button if switching is unsupported. Each panel slides off by the full
     * screen height, and touch interception ends 1000 ms later. Without the intro, interception
     * ends at once.
     */
    @Override
    public void onFirstPreviewFrame() {
        if (needDisplayAnim) {
            needDisplayAnim = false;
            PrefsUtils.putBoolean("KEY_NEED_DISPLAY_ANIM", false);
            hideSwitchIfUnsupported();
            LogUtil.i(TAG, "firstPreviewFrameCallback:");

            final ImageView topImageView = (ImageView) findViewById(R.id.loading_top);
            final ImageView bottomImageView = (ImageView) findViewById(R.id.loading_bottom);
            topImageView.setVisibility(View.GONE);
            bottomImageView.setVisibility(View.GONE);
            int height = ScreenUtil.getScreenHeight();
            topImageView.startAnimation(createSlideUpAnimation(height));
            bottomImageView.startAnimation(createSlideDownAnimation(height));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchInterceptLayout.setIsInterceptTouchEvent(false);
                }
            }, 1000);
        } else {
            touchInterceptLayout.setIsInterceptTouchEvent(false);
        }
    }

    @Override
    public void onPreviewPaused() {

    }

    // Relaunches this activity with the given camera index.
    final void restartWithFacing(int facing) {
        // The new instance gets the same fromType, ad flag and transaction. An image-capture
        // launch also keeps its action, output URI and crop value, and
        // FLAG_ACTIVITY_FORWARD_RESULT passes the result on to the original caller.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (CameraFacingManager.getInstance().isFrontFacing()) {
            intent.putExtra("CAMERA_FACING_INDEX", facing);
        } else {
            intent.putExtra("CAMERA_FACING_INDEX", facing);
        }
        intent.putExtra("EXTRA_FROM", fromType);
        intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", cameraFromAdActivity);
        intent.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTransaction);

        if (isImageCaptureIntent()) {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            Bundle extras = new Bundle();
            extras.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
            extras.putString("crop", cropValue);
            intent.putExtras(extras);
        }
        intent.setClass(this, MakeFaceActivity.class);
        // The facing manager is released before the new instance starts. The same transition
        // resource is used for enter and exit, and finish removes this instance.
        CameraFacingManager.getInstance().release();
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setComponent(null);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.camera_switch_none_anim, R.anim.camera_switch_none_anim);
        finish();
    }

    /**
     * Restarts the preview after onCameraIncorrect has stored a new orientation.
     */
    private void retryCorrection(int i) {
        stopPreview();
        startPreview();
    }

    /**
     * Each call advances the counter by one quarter turn and stores it modulo 4 for the current
     * camera. For example, stored 3 becomes 4 and is saved as 0. The preview then restarts.
     */
    @Override
    public void onCameraIncorrect() {
        int lastOrientation = correctionValue + 1;
        correctionValue = lastOrientation;
        if (CameraFacingManager.getInstance().isBackFacing()) {
            LogUtil.d(TAG, "onCameraIncorrect rear value:" + lastOrientation);
            SettingStore.getInstance().setRearOrientation(lastOrientation % 4);
        } else {
            LogUtil.d(TAG, "onCameraIncorrect front value:" + lastOrientation);
            SettingStore.getInstance().setFrontOrientation(lastOrientation % 4);
        }
        retryCorrection(lastOrientation);
    }

    /**
     * Null until a correct-mode frame has been decoded.
     */
    @Override
    public Bitmap getSourceBitmap() {
        return capturedBitmap;
    }
    /**
     * A cancelled result or null data is ignored. Album (code 1): a path that cannot be resolved,
     * or a file that cannot be decoded, changes nothing. Otherwise the controller's previous
     * bitmap is recycled, the album bitmap is set with mode 3, and FaceConfirmActivity starts with
     * EXTRA_FROM 17 in main mode, otherwise 18. History (code 2): the button is refreshed. Main
     * mode sets mode 2 plus the path and starts ProgressActivity; other modes set the path and
     * show the head preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_CANCELED) || (data == null)) {
            return;
        }
        switch (requestCode) {
            case 1:
                final Uri imageUri = data.getData();
                String path = MediaStoreQuery.getFilePath(FaceFactoryApplication.getInstance(),
                        imageUri);
                if (path != null) {
                    resumeFromResult = true;
                    final Bitmap bmp = BitmapUtil.loadBitmap(path);
                    // A file that cannot be decoded is ignored like a missing one.
                    if (bmp == null) {
                        break;
                    }
                    BitmapUtil.recycle(cameraController.getBitmap());
                    LogUtil.w(TAG, "album bmp w = " + bmp.getWidth()
                            + " h = " + bmp.getHeight());
                    cameraController.setAlbumBitmap(bmp);
                    cameraController.setMode(3);
                    Intent intentConirmFace = new Intent(MakeFaceActivity.this,
                            FaceConfirmActivity.class);
                    intentConirmFace.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY",
                            cameraFromAdActivity);
                    intentConirmFace.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTransaction);
                    if (isMainMode()) {
                        intentConirmFace.putExtra("EXTRA_FROM",
                                17);
                    }  else {
                        intentConirmFace.putExtra("EXTRA_FROM",
                                18);
                    }
                    startActivity(intentConirmFace);
                }
                break;
            case 2:
                resumeFromResult = true;
                updateHistoryButton();
                String headPath = data
                        .getStringExtra("HIRSTORY_PATH_EXTRA");
                if (!TextUtils.isEmpty(headPath)) {
                    LogUtil.i(TAG, "headPath" + headPath);
                }
                if (isMainMode()) {
                    cameraController.setMode(2);
                    cameraController.setHistoryPath(headPath);
                    Intent intentPro = new Intent(this, ProgressActivity.class);
                    intentPro.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", cameraFromAdActivity);
                    intentPro.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTransaction);
                    startActivity(intentPro);
                } else {
                    cameraController.setHistoryPath(headPath);
                    showHeadPreview(headPath);
                }
                break;
        }
    }

    /**
     * Taps are ignored until the camera is ready and while processing. Otherwise the click is
     * recorded and dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        if (!cameraReady || isProcessing()) {
            return;
        }
        recordClick();
        switch (view.getId()) {
            case R.id.btn_go_home:
                exitToHome();
                break;
            case R.id.btn_go_ablum:
                openAlbum();
                break;
            case R.id.btn_takephoto:
                takePhoto();
                break;
            case R.id.btn_history_photo:
                openHistory();
                break;
            case R.id.btn_camera_switch:
                switchCamera();
                break;
        }
    }

    /**
     * A restored instance initialises CoreManager even without a transaction. The intro flag is
     * read before bindViews because bindViews uses it to decide whether to hide the loading
     * panels. Views are bound before listeners, the camera is set up next, and the start dialog
     * opens last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            CoreManager.getInstance();
            CoreManager.init(FaceFactoryApplication.getInstance());
        }
        needDisplayAnim = PrefsUtils.getBoolean("KEY_NEED_DISPLAY_ANIM", false);
        initEngine();
        bindViews();
        setListeners();
        setupCamera();
        showStartDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every key returns false until the camera is ready. Back releases the engine and finishes,
     * and the camera key takes a picture; both are consumed. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!cameraReady) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CoreManager.getInstance().release();
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            takePicture();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        // Refreshes the history button in case the history changed while the activity was stopped.
        super.onRestart();
        updateHistoryButton();
    }

    /**
     * Clears the flag that onActivityResult sets.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (resumeFromResult) {
            resumeFromResult = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves fromType so a recreated instance keeps its mode.
        outState.putInt("EXTRA_FROM", fromType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the head preview bitmap from its view while stopped.
        if (headImageView != null) {
            headImageView.setImageBitmap(null);
        }
    }

    /**
     * Returns false during a camera switch. Otherwise it consumes the touch, and starts
     * tap-to-focus only on ACTION_DOWN while getCameraState returns 1 and touch focus is enabled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (switchingCamera) {
            return false;
        }
        if (getCameraState() == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isTouchFocusEnabled()) {
                    focusController.touchFocus(event.getX(), event.getY(),
                            event.getAction(), true);
                }
            }
        }
        return true;
    }

}
