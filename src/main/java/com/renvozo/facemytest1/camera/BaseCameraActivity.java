/*
 * Drives one android.hardware.Camera through the activity lifecycle for subclasses that supply the
 * face and camera callbacks. onCreate reads the launch extras and resolves the camera id, onResume
 * opens the camera through CameraFacingManager and starts the preview, and onPause stops the
 * preview and releases the camera. The surface callbacks hand over or withdraw the SurfaceHolder,
 * which may arrive before or after the camera is open. Frames come through a one-shot preview
 * callback: the first one after each preview start marks the camera ready, and takePicture arms
 * the callback again so the next frame becomes the picture. cameraState is the shared guard that
 * keeps a capture from starting while another step is under way.
 */
package com.renvozo.facemytest1.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.camera.ui.FaceDetectView;
import com.renvozo.facemytest1.camera.ui.TouchInterceptLayout;

import java.io.IOException;

/**
 * A camera screen on android.hardware.Camera: opens the camera chosen by the intent, shows its
 * preview turned as the correction stored in SettingStore says, focuses on touch, and takes a
 * picture as the next preview frame, handed to getCameraCallback().onPreviewFrame.
 * Camera states: 0 closed, 1 previewing, 2 focusing, 3 taking a picture.
 */
public abstract class BaseCameraActivity extends AppBaseFragmentActivity implements
        SurfaceHolder.Callback, Camera.FaceDetectionListener {

    /**
     * On recreation this comes from the saved state, otherwise from the intent; it is 17 when
     * neither has it.
     */
    protected int fromType = 17;
    protected boolean isCorrectMode;
    protected boolean finishAfterCorrect;
    protected boolean cameraFromAdActivity;
    /**
     * Taken from the extra named ZHIFUBAO_TRANSATION, as spelt there.
     */
    protected String zhifubaoTransaction;
    /**
     * outputUri and cropValue are set only when the activity is started with ACTION_IMAGE_CAPTURE.
     */
    protected Uri outputUri;
    protected String cropValue;
    /**
     * Set by the first frame after a preview start and cleared in onPause.
     */
    protected boolean cameraReady;
    protected boolean resumeFromResult;
    protected Handler mainHandler;
    protected View previewLayout;
    protected TouchInterceptLayout touchInterceptLayout;
    protected FaceDetectView faceDetectView;
    protected FocusController focusController;

    int cameraState = 0;
    int displayOrientation;
    private int cameraId;
    /**
     * The subclass's progress through a capture, set with setCaptureStep; takePicture resets it to
     * 0.
     */
    private int captureStep;
    /**
     * Reset on each resume.
     */
    private boolean captureCancelled;
    /**
     * Null until surfaceCreated, and null again after surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    // Not the activity itself: MakeFaceActivity's CameraCallback.onPreviewFrame has the same name.
    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            onFrame(data, camera);
        }
    };

    protected abstract FaceCallback getFaceCallback();

    protected abstract CameraCallback getCameraCallback();

    public abstract boolean hasPendingTransaction();

    public abstract void onHomeKeyPressed();

    @Override
    public boolean shouldRegisterDialogReceiver() {
        return hasPendingTransaction();
    }

    @Override
    public void onHomeKey() {
        onHomeKeyPressed();
    }

    @Override
    public boolean needsStorage() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromType = savedInstanceState != null ? savedInstanceState.getInt("EXTRA_FROM", 17)
                : intent.getIntExtra("EXTRA_FROM", 17);
        isCorrectMode = intent.getBooleanExtra("CAMERA_CORRECT", false);
        finishAfterCorrect = intent.getBooleanExtra("EXTRA_CAMERA_FROM_SETTING", false);
        cameraFromAdActivity = intent.getBooleanExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", false);
        zhifubaoTransaction = intent.getStringExtra("ZHIFUBAO_TRANSATION");
        // -1 when the intent has no facing index; it is passed to CameraFacingManager as is.
        cameraId = CameraFacingManager.getInstance().resolveCameraId(
                intent.getIntExtra("CAMERA_FACING_INDEX", -1));
        if (isImageCaptureIntent()) {
            outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            cropValue = intent.getStringExtra("crop");
        }
        setContentView(R.layout.activity_camera);
        mainHandler = new CameraHandler(this);
        previewLayout = findViewById(R.id.camera_preview_layout);
        touchInterceptLayout = (TouchInterceptLayout) findViewById(R.id.camera_touch_intercept);
        faceDetectView = (FaceDetectView) findViewById(R.id.camera_face_detect);
        focusController = new FocusController(this);
        ((SurfaceView) findViewById(R.id.camera_surface)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureCancelled = false;
        // Without a camera there is nothing to do here.
        if (CameraFacingManager.getInstance().open(cameraId) == null) {
            showToast("相机打开失败");
            finish();
        } else {
            // If the surface does not exist yet, the preview starts without a display, and
            // surfaceCreated attaches the surface later.
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A picture still waiting for its frame is dropped.
        if (cameraState == 3 && captureStep == 0) {
            captureCancelled = true;
        }
        // The preview is stopped before the camera is released, and the subclass hears of the
        // pause last.
        stopPreview();
        cameraReady = false;
        CameraFacingManager.getInstance().release();
        getCameraCallback().onPreviewPaused();
    }

    /** Does nothing when the camera has been released. */
    protected void startPreview() {
        Camera camera = CameraFacingManager.getInstance().getCamera();
        // This also covers a call made after onPause.
        if (camera == null) {
            return;
        }
        displayOrientation = CameraFacingManager.getInstance().getDisplayOrientation(cameraId);
        camera.setDisplayOrientation(displayOrientation);
        // The overlay needs the same rotation and mirroring as the preview to place the face
        // boxes.
        faceDetectView.setDisplay(displayOrientation, CameraFacingManager.getInstance().isFrontFacing());
        try {
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            // On failure cameraState stays as it was and no preview is started.
            showToast("相机预览失败");
            return;
        }
        // Armed before the preview starts, so the first frame reaches onFrame and marks the camera
        // ready.
        camera.setOneShotPreviewCallback(frameCallback);
        camera.setFaceDetectionListener(this);
        camera.startPreview();
        cameraState = 1;
        // Face detection is started only when the camera can report faces, because starting it
        // otherwise throws.
        if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
    }

    protected void stopPreview() {
        Camera camera = CameraFacingManager.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        // State 0 means no preview is running, so there is no detection to stop.
        if (cameraState != 0 && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.stopFaceDetection();
        }
        camera.stopPreview();
        cameraState = 0;
        // Clears the face boxes so none stay drawn over a stopped preview.
        faceDetectView.setFaces(null);
    }

    /** The picture is the next preview frame. */
    protected void takePicture() {
        Camera camera = CameraFacingManager.getInstance().getCamera();
        // A picture can be taken only from plain preview, not while focusing (2), capturing (3) or
        // closed (0).
        if (camera == null || cameraState != 1) {
            return;
        }
        cameraState = 3;
        captureStep = 0;
        // A one-shot callback fires once, so it must be armed again for the capture frame.
        camera.setOneShotPreviewCallback(frameCallback);
    }

    private void onFrame(byte[] data, Camera camera) {
        if (cameraState == 3) {
            getCameraCallback().onPreviewFrame(data, camera);
            // The callback may have changed the state itself; only a state still at 3 goes back to
            // previewing.
            if (cameraState == 3) {
                cameraState = 1;
            }
            getFaceCallback().onIdle();
        } else if (!cameraReady) {
            cameraReady = true;
            getCameraCallback().onFirstPreviewFrame();
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        faceDetectView.setFaces(faces);
    }

    /** Keeps the face the camera sees now (the biggest) with the capture. */
    protected void prepareCapture() {
        // A negative index means no face was seen, and no box is kept.
        int index = faceDetectView.getLargestFaceIndex();
        CameraController controller = CameraController.getInstance();
        controller.setFaceIndex(index);
        controller.setFaceBox(index < 0 ? null : faceDetectView.getFaceRect(index));
    }

    protected void setCaptureStep(int step) {
        captureStep = step;
    }

    protected boolean isCaptureCancelled() {
        // Also true once the activity is finishing.
        return captureCancelled || isFinishing();
    }

    protected int getCameraState() {
        return cameraState;
    }

    protected boolean isProcessing() {
        return cameraState == 3;
    }

    protected void recordClick() {
        markActionTime();
    }

    protected boolean isTouchFocusEnabled() {
        Camera camera = CameraFacingManager.getInstance().getCamera();
        // Touch focus needs a camera that accepts at least one focus area; it is false when no
        // camera is open.
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    protected boolean isImageCaptureIntent() {
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        Camera camera = CameraFacingManager.getInstance().getCamera();
        // The camera may already be open, as when the surface arrives after onResume.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                showToast("相机预览失败");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later startPreview does not attach a destroyed surface.
        surfaceHolder = null;
    }
}
