/*
 * Shows the host's source bitmap in four rotations and reports which one the user tapped. The
 * reported index times 90 equals the angle passed to BitmapUtil.rotate for the tapped image, so 0
 * means the unrotated source. Which slot holds which rotation depends on whether the camera is
 * front-facing, and onClick mirrors the layout chosen by updateImages. The host must implement
 * CorrectTakeListener and provide the bitmap before the dialog is created.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.camera.CameraFacingManager;
import com.renvozo.util.bitmap.BitmapUtil;

public class CorrectTakeDialog extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = CorrectTakeDialog.class.getSimpleName();
    private ImageButton closeButton;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private CorrectTakeListener listener;

    public static CorrectTakeDialog newInstance() {
        return new CorrectTakeDialog();
    }

    /**
     * Creates three rotated copies on each call. Every slot always receives one of the four
     * bitmaps.
     */
    private void updateImages() {
        Bitmap source = listener.getSourceBitmap();
        boolean isFront = CameraFacingManager.getInstance().isFrontFacing();

        Bitmap rotateBitmap270 = BitmapUtil.rotate(source, 270.0F);
        Bitmap rotateBitmap180 = BitmapUtil.rotate(source, 180.0F);
        Bitmap rotateBitmap90 = BitmapUtil.rotate(source, 90.0F);

        // Front camera slots hold 270, 0, 90 and 180 degrees; back camera slots hold 90, 180, 270
        // and 0.
        if (isFront) {
            img1.setImageBitmap(rotateBitmap270);
            img2.setImageBitmap(source);
            img3.setImageBitmap(rotateBitmap90);
            img4.setImageBitmap(rotateBitmap180);
        } else {
            img1.setImageBitmap(rotateBitmap90);
            img2.setImageBitmap(rotateBitmap180);
            img3.setImageBitmap(rotateBitmap270);
            img4.setImageBitmap(source);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CorrectTakeListener) activity;
        } catch (ClassCastException e) {
            // The calling activity did not implement the callback.
            throw new ClassCastException(activity.getClass().getName()
                    + "Activity must implement AlertDialogFragmentListener.");
        }
    }

    @Override
    public void onClick(View view) {
        // Facing is read again at click time and has to match what updateImages used for the slot
        // order to line up.
        boolean isFront = CameraFacingManager.getInstance().isFrontFacing();

        // Example: with the back camera, img_3 shows the 270-degree copy, so the reported index is
        // 3 (3 × 90).
        switch (view.getId()) {
        case R.id.correct_close:
            listener.onDialogClosed(this);
            break;

        case R.id.img_1:
            if (isFront) {
                listener.onImageSelected(this, 3);
            } else {
                listener.onImageSelected(this, 1);
            }
            break;

        case R.id.img_2:
            if (isFront) {
                listener.onImageSelected(this, 0);
            } else {
                listener.onImageSelected(this, 2);
            }
            break;

        case R.id.img_3:
            if (isFront) {
                listener.onImageSelected(this, 1);
            } else {
                listener.onImageSelected(this, 3);
            }
            break;

        case R.id.img_4:
            if (isFront) {
                listener.onImageSelected(this, 2);
            } else {
                listener.onImageSelected(this, 0);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this set, the back key cannot dismiss the dialog; only the close button reaches the
        // host.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(),
                R.style.FF_Dialog_NO_Frame);
        dialog.setContentView(R.layout.camera_correct_take);

        img1 = (ImageView) dialog.findViewById(R.id.img_1);
        img2 = (ImageView) dialog.findViewById(R.id.img_2);
        img3 = (ImageView) dialog.findViewById(R.id.img_3);
        img4 = (ImageView) dialog.findViewById(R.id.img_4);
        closeButton = (ImageButton) dialog.findViewById(R.id.correct_close);

        closeButton.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);

        // Must come after the image views are looked up, since it writes into them.
        updateImages();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new CorrectTakeKeyListener(this));
        return dialog;
    }

}
