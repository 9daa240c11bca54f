/*
 * onCreate reads the bitmap from the CameraController singleton, clears its face rect and starts
 * FaceDetectTask. The task reports back through onFaceDetected or onFaceNotFound; onFaceDetected
 * stores the rect in CameraController and posts the drawing through the handler. Confirm does
 * nothing until a rect is stored, then branches on EXTRA_FROM.
 */
package com.renvozo.facemytest1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.renvozo.facemytest1.camera.CameraController;
import com.renvozo.facemytest1.camera.ui.FaceRectView;
import com.renvozo.widget.ToastUtils;
import com.smk.door.DoorMainActivity;

/**
 * Finds the face on the album picture held by CameraController and shows it. Confirming keeps the
 * face for ProgressActivity (stickers, EXTRA_FROM 17) or ends the comic pick (18).
 */
public class FaceConfirmActivity extends AppBaseActivity implements View.OnClickListener {

    Bitmap sourceImage;
    FaceRectView faceView;
    private final Handler handler = new FaceConfirmHandler(this);
    private int fromType;
    private boolean fromAdActivity;
    private String zhifubaoTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_confirm);
        // A missing EXTRA_FROM counts as 17, the sticker path.
        fromType = getIntent().getIntExtra("EXTRA_FROM", 17);
        fromAdActivity = getIntent().getBooleanExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", false);
        zhifubaoTransaction = getIntent().getStringExtra("ZHIFUBAO_TRANSATION");
        faceView = (FaceRectView) findViewById(R.id.face_confirm_view);
        findViewById(R.id.btn_face_confirm).setOnClickListener(this);
        findViewById(R.id.btn_face_cancel).setOnClickListener(this);
        sourceImage = CameraController.getInstance().getBitmap();
        // Clearing the old rect keeps confirm inert until detection on this image succeeds.
        CameraController.getInstance().setFaceRect(null);
        // Without a bitmap there is nothing to detect, so the screen shows a toast and closes
        // before any task starts.
        if (sourceImage == null) {
            ToastUtils.show("数据丢失，请重新操作");
            finish();
            return;
        }
        faceView.setImageBitmap(sourceImage);
        new FaceDetectTask(this, this, false, "正在检测人脸...").execute();
    }

    void onFaceNotFound() {
        ToastUtils.show("未检测到人脸，请重新选择");
        finishConfirm();
    }

    /** The face rect kept is {face size, rotation 0, centre x, centre y}. */
    void onFaceDetected(Rect rect) {
        // Size is the longer side. For example, a rect from (40, 20) to (160, 180) is 120x160 and
        // stores {160, 0, 100, 100}.
        CameraController.getInstance().setFaceRect(new float[] {
                Math.max(rect.width(), rect.height()), 0, rect.exactCenterX(), rect.exactCenterY()});
        // The rect's corners go to FaceRectRunnable, which runs through the handler rather than in
        // place.
        handler.post(new FaceRectRunnable(this, rect.left, rect.top, rect.right, rect.bottom));
    }

    /** Called from the worker threads of the tasks too. */
    void finishConfirm() {
        // Posting defers finish to the handler's thread instead of calling it on the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_face_cancel) {
            finish();
        } else if (CameraController.getInstance().getFaceRect() != null) {
            // Forwards the ad flag and transaction string read in onCreate unchanged.
            if (fromType == 17) {
                Intent intent = new Intent(this, ProgressActivity.class);
                intent.putExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", fromAdActivity);
                intent.putExtra("ZHIFUBAO_TRANSATION", zhifubaoTransaction);
                // Like the camera, ProgressActivity starts only when checkIsPayed allows it.
                if (DoorMainActivity.checkIsPayed(this)) {
                    startActivity(intent);
                    // This screen finishes only after the start, so a refused check leaves it
                    // open.
                    finish();
                }
            } else {
                // Any EXTRA_FROM other than 17 runs FaceConfirmExitTask instead.
                new FaceConfirmExitTask(this, this, false, "努力分析人脸中...").execute();
            }
        }
    }
}
