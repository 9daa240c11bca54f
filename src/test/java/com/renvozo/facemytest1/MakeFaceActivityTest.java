/*
 * Takes MakeFaceActivity, the camera screen, through its entries and outcomes on Robolectric's
 * camera: stickers from a photo, an album picture or a past head, comic analysis, camera
 * switching, tap focus, first-run correction, face detection and leaving. The static helpers
 * register cameras, feed grey NV21 preview frames, take photos, run ProgressActivity until it
 * starts the next screen, and click views inside dialog fragments. In these tests EXTRA_FROM 17 is
 * the sticker entry and 18 the comic entry. Setup gives free storage, no stored orientation
 * correction and a camera past its first run. Teardown clears the payment flag, the held camera
 * and the camera list, because all of them are static.
 */
package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.album.AlbumActivity;
import com.renvozo.album.MediaStoreStub;
import com.renvozo.core.GifExporter;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.UnzipMaterialThread;
import com.renvozo.facemytest1.camera.CameraController;
import com.renvozo.facemytest1.camera.CameraFacingManager;
import com.renvozo.facemytest1.camera.ui.TouchInterceptLayout;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.sharedialog.ShareRig;
import com.renvozo.facemytest1.utils.ImagePathUtils;
import com.renvozo.facemytest1.utils.SettingStore;
import com.smk.door.DoorMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MakeFaceActivityTest {

    /**
     * Registers a camera with Robolectric under id, with its facing and sensor orientation.
     */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A back (0) and a front (1) camera. Robolectric's camera keeps a display turn as its sensor's: this puts them back. */
    static void cameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    /** Free storage, no stored correction; not the first camera run. */
    @Before
    public void setUp() {
        cameras();
        // Registered stats give the card free space, which StatFs otherwise reports as none.
        ShadowStatFs.registerStats(AppConfig.rootDir, 10000, 10000, 10000);
        SettingStore.getInstance().setFirstRunCamera(false);
        SettingStore.getInstance().setFrontOrientation(0);
        SettingStore.getInstance().setRearOrientation(0);
    }

    @After
    public void tearDown() {
        DoorMainActivity.setPaidForTest(false);
        // Releases the camera held by the shared CameraFacingManager, so the next test opens its
        // own.
        CameraFacingManager.getInstance().release();
        ShadowCamera.clearCameraInfo();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's sticker button. */
    static Intent fromHome() {
        // Builds a full MainActivity and returns the intent its sticker button starts, so the
        // camera screen gets the same extras as it does from the real button.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_sticker_face).performClick();
        return next(home);
    }

    static MakeFaceActivity open(Intent intent) {
        return Robolectric.buildActivity(MakeFaceActivity.class, intent).setup().get();
    }

    /**
     * from is the EXTRA_FROM value.
     */
    static MakeFaceActivity open(int from) {
        return open(new Intent().putExtra("EXTRA_FROM", from));
    }

    /** The camera's next preview frame, a grey 64x48 NV21 picture. */
    static void frame() {
        // Sets the preview size before the callback so the buffer fits it. NV21 takes 1.5 bytes
        // per pixel, so 64*48*3/2 = 4608 bytes.
        Camera camera = CameraFacingManager.getInstance().getCamera();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(64, 48);
        camera.setParameters(params);
        byte[] nv21 = new byte[64 * 48 * 3 / 2];
        // 128 in every byte is mid grey in both luma and chroma.
        Arrays.fill(nv21, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
        // Lets main-thread work posted by the frame run before the caller continues.
        idle();
    }

    static void takePhoto(Activity activity) {
        // The click only arms the capture. The picture itself is taken from the next preview
        // frame.
        activity.findViewById(R.id.btn_takephoto).performClick();
        frame();
    }

    /** Runs ProgressActivity until it goes on, after 3 s at least; the screen it starts. */
    static Intent progress(Intent intent) throws InterruptedException {
        // Fails at once if the intent is not for ProgressActivity.
        assertEquals(ProgressActivity.class.getName(), intent.getComponent().getClassName());
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
        // Back can't stop it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent next = null;
        // Polls up to 200 times at 50 ms, about ten seconds, idling each round until the progress
        // screen starts another. The result stays null if it never does.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = next(activity);
        }
        // elapsedTime at 3000 or more shows the screen waited its minimum time before starting the
        // next one.
        assertTrue(activity.elapsedTime >= 3000);
        assertTrue(activity.isFinishing());
        return next;
    }

    /**
     * tag names the dialog fragment and id the view inside its dialog. The idle lets work posted
     * by the click run.
     */
    static void click(FragmentActivity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void stickerButtonOpensTheCameraWithHeadsToPutOverIt() {
        new UnzipMaterialThread().run(); // as the splash screen does
        MakeFaceActivity activity = open(fromHome());
        assertTrue(shadowOf(CameraFacingManager.getInstance().getCamera()).isPreviewing());
        assertTrue(CameraFacingManager.getInstance().isFrontFacing());

        // Walks down through first children of the head picker fragment's view to the first
        // LinearLayout, which is the row of head cells; it holds three.
        Fragment heads = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        View row = heads.getView();
        while (!(row instanceof LinearLayout)) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        assertEquals(3, ((ViewGroup) row).getChildCount());
        ((ViewGroup) row).getChildAt(1).performClick();
        // After the tap on the second cell, a mask drawable is set over the preview.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_face_mask)).getDrawable());
    }

    @Test
    public void aPhotoMakesTheStickersOnlyWhenPaidAndItsHeadServesAgainLater() throws Exception {
        new UnzipMaterialThread().run();
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        // Saving the original is on, so the photo reaches the gallery. The empty sticker history
        // hides the history button.
        SettingStore.getInstance().setSaveOri(true);
        SettingStore.getInstance().setStickerHistoryEmpty(true);
        MakeFaceActivity activity = open(fromHome());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_history_photo).getVisibility());
        frame(); // the first frame makes the camera ready
        // Unpaid, the photo starts no screen.
        takePhoto(activity);
        assertNull(next(activity));

        DoorMainActivity.setPaidForTest(true);
        takePhoto(activity);
        // After a camera photo the controller's mode is 1. In the tests below a past head gives 2
        // and an album picture gives 3.
        assertEquals(1, CameraController.getInstance().getMode());
        assertEquals(ChooseFaceActivity.class.getName(), progress(next(activity)).getComponent().getClassName());
        // All seven sticker files, dt01_00 to dt01_06, are cached by the time the chooser is
        // reached.
        for (int i = 0; i < 7; i++) {
            assertNotNull(GifCache.getInstance().get("dt01_0" + i + ".EFC"));
        }
        // The original photo is kept in the gallery.
        assertTrue(new File(ImagePathUtils.CAMERA_DIR).list().length > 0);
        // MediaStoreStub answers the gallery query. One row means the original was inserted
        // exactly once.
        Cursor gallery = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(1, gallery.getCount());
        gallery.close();
        // The head names are sorted, and the last one is handed to the second visit as the chosen
        // history head.
        String[] heads = new File(AppConfig.historyStickerDir).list();
        Arrays.sort(heads);
        Intent head = new Intent().putExtra("HIRSTORY_PATH_EXTRA", AppConfig.historyStickerDir + "/" + heads[heads.length - 1]);

        // Back leaves the camera and releases the engine; the next visit takes that head from the history.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second visit to the camera screen, opened again from the home button.
        activity = open(fromHome());
        frame();
        activity.findViewById(R.id.btn_history_photo).performClick();
        Intent history = next(activity);
        assertEquals(17, history.getIntExtra("EXTRA_FROM", 0));
        // Simulates the history screen's answer with that head's path, which sets mode 2.
        shadowOf(activity).receiveResult(history, Activity.RESULT_OK, head);
        assertEquals(2, CameraController.getInstance().getMode());
        assertEquals(ChooseFaceActivity.class.getName(), progress(next(activity)).getComponent().getClassName());
        // The chooser draws the stickers with that head.
        assertTrue(GifExporter.export("dt01_00.EFC", new File(AppConfig.rootDir, "s.gif").getPath()));
    }

    @Test
    public void aComicPhotoIsAnalysedNotMadeIntoStickers() throws Exception {
        DoorMainActivity.setPaidForTest(true);
        SettingStore.getInstance().setComicHistoryEmpty(true);
        // Entry 18 shows no head picker fragment.
        MakeFaceActivity activity = open(18);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container));
        frame();
        takePhoto(activity);
        // The comic photo starts a face analysis behind a progress dialog.
        assertEquals("努力分析人脸中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The analysis runs off the main thread. This polls up to 100 times at 20 ms until the
        // comic history is no longer empty, and then checks that no screen was started.
        for (int i = 0; i < 100 && SettingStore.getInstance().isComicHistoryEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(SettingStore.getInstance().isComicHistoryEmpty());
        assertNull(next(activity));
        analysisEnded();
    }

    @Test
    public void anAlbumFileThatCannotBeDecodedIsIgnored() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes it: null
        File bad = new File(AppConfig.rootDir, "bad.jpg");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), "not a picture".getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, bad.getPath());
        // The Uri of the row inserted into the stub provider is what the album returns as the
        // picked picture.
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        MakeFaceActivity activity = open(17);
        frame();
        activity.findViewById(R.id.btn_go_ablum).performClick();
        // An undecodable file starts nothing, and the same holds on NotSupportCameraActivity.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(next(activity));

        Activity screen = Robolectric.buildActivity(NotSupportCameraActivity.class, new Intent().putExtra("EXTRA_FROM", 17)).setup().get();
        screen.findViewById(R.id.btn_go_ablum).performClick();
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(next(screen));
    }

    @Test
    public void aPastHeadChosenForTheComicIsShownAndHandedOn() throws Exception {
        SettingStore.getInstance().setComicHistoryEmpty(false);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null
        // Saves a real picture from FaceConfirmActivityTest as a history head.
        String head = png(new File(AppConfig.historyStickerDir, "1000_history.png"), FaceConfirmActivityTest.picture(true));
        Intent chosen = new Intent().putExtra("HIRSTORY_PATH_EXTRA", head);
        MakeFaceActivity activity = open(18);
        frame();
        activity.findViewById(R.id.btn_history_photo).performClick();
        Intent history = next(activity);
        assertEquals(18, history.getIntExtra("EXTRA_FROM", 0));
        shadowOf(activity).receiveResult(history, Activity.RESULT_OK, chosen);
        // The chosen head is drawn in head_img, and its path is kept on the controller.
        assertNotNull(((ImageView) activity.findViewById(R.id.head_img)).getDrawable());
        assertEquals(head, CameraController.getInstance().getImagePath());

        Activity screen = Robolectric.buildActivity(NotSupportCameraActivity.class, new Intent().putExtra("EXTRA_FROM", 18)).setup().get();
        // Opening the no-camera screen clears the controller's image path, so the later assert
        // shows that this screen set it again.
        assertNull(CameraController.getInstance().getImagePath());
        screen.findViewById(R.id.btn_history_photo).performClick();
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK, chosen);
        assertEquals(head, CameraController.getInstance().getImagePath());
        analysisEnded();
    }

    /** Waits for the analyses to close their dialogs, so that none closes in a later test. */
    private static void analysisEnded() throws Exception {
        ShareRig.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void switchReopensTheScreenOnTheOtherCamera() {
        MakeFaceActivity activity = open(17);
        frame();
        // Switching from the front camera restarts the screen with CAMERA_FACING_INDEX 0 and
        // finishes this one. Opening that intent uses the back camera.
        activity.findViewById(R.id.btn_camera_switch).performClick();
        Intent intent = next(activity);
        assertEquals(0, intent.getIntExtra("CAMERA_FACING_INDEX", -1));
        assertTrue(activity.isFinishing());
        open(intent);
        assertTrue(CameraFacingManager.getInstance().isBackFacing());

        // With one camera there is nothing to switch to.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        assertEquals(View.GONE, open(17).findViewById(R.id.btn_camera_switch).getVisibility());
    }

    @Test
    public void aTapFocusesTheCameraThere() {
        MakeFaceActivity activity = open(17);
        Camera camera = CameraFacingManager.getInstance().getCamera();
        Camera.Parameters params = camera.getParameters();
        // Allows one focus area, so that the tap has an area to set.
        shadowOf(params).setMaxNumFocusAreas(1);
        camera.setParameters(params);
        frame();
        View root = activity.findViewById(R.id.camera_touch_intercept);
        // A touch at (1,1), the preview's top left corner, requests autofocus.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Focus areas use the camera's -1000 to 1000 space, so a 200-wide box at the far corner
        // spans 800 to 1000.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // The front preview is turned 90 degrees and mirrored: its top left is the sensor's bottom right.
        assertEquals(new Rect(800, 800, 1000, 1000), camera.getParameters().getFocusAreas().get(0).rect);
    }

    /** A png of the picture at path. */
    static String png(File file, Bitmap picture) throws Exception {
        // Creates the parent folders, writes the picture as a full-quality PNG and returns its
        // path for use in intents or content values.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void anAlbumPictureGoesThroughFaceConfirmToTheStickers() throws Exception {
        new UnzipMaterialThread().run();
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, png(new File(AppConfig.rootDir, "me.png"), FaceConfirmActivityTest.picture(true)));
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        MakeFaceActivity activity = open(17);
        frame();
        activity.findViewById(R.id.btn_go_ablum).performClick();
        Intent album = next(activity);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album is opened for a single picture.
        assertFalse(album.getBooleanExtra("isMulitSelected", true));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // Mode 3 marks an album picture, and the next screen is FaceConfirmActivity.
        assertEquals(3, CameraController.getInstance().getMode());

        FaceConfirmActivity confirm = FaceConfirmActivityTest.open(next(activity));
        DoorMainActivity.setPaidForTest(true);
        // Payment is granted only here, so confirming leads through the progress screen to the
        // chooser.
        confirm.findViewById(R.id.btn_face_confirm).performClick();
        assertEquals(ChooseFaceActivity.class.getName(), progress(next(confirm)).getComponent().getClassName());
    }

    @Test
    public void aDeviceWithoutAUsableCameraKeepsAlbumAndPastHeads() {
        // With this model set, the test opens NotSupportCameraActivity with the home button's
        // extras.
        ShadowBuild.setModel("GT-S5830i");
        SettingStore.getInstance().setStickerHistoryEmpty(false);
        Activity screen = Robolectric.buildActivity(NotSupportCameraActivity.class, fromHome()).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btn_camera_switch).getVisibility());
        screen.findViewById(R.id.btn_go_ablum).performClick();
        assertEquals(AlbumActivity.class.getName(), next(screen).getComponent().getClassName());
        screen.findViewById(R.id.btn_history_photo).performClick();
        Intent history = next(screen);
        // A head path that need not exist. Unpaid, it starts nothing; once paid, the same answer
        // starts the progress screen.
        Intent head = new Intent().putExtra("HIRSTORY_PATH_EXTRA", AppConfig.historyStickerDir + "/1_history.png");
        shadowOf(screen).receiveResult(history, Activity.RESULT_OK, head);
        assertNull(next(screen));
        DoorMainActivity.setPaidForTest(true);
        screen.findViewById(R.id.btn_history_photo).performClick();
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK, head);
        assertEquals(ProgressActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void aCorrectionFromSettingsUsesTheChosenCameraAndClosingReturns() {
        // As the settings' correction chooser sends it for the back camera.
        MakeFaceActivity activity = open(new Intent().putExtra("CAMERA_CORRECT", true)
                .putExtra("EXTRA_CAMERA_FROM_SETTING", true).putExtra("CAMERA_FACING_INDEX", 0));
        // A correction sent from settings for camera 0 opens the back camera.
        assertTrue(CameraFacingManager.getInstance().isBackFacing());
        frame();
        // Closing the start dialog of the correction finishes the screen without starting any
        // other.
        click(activity, "start", R.id.correct_close);
        assertTrue(activity.isFinishing());
        assertNull(next(activity));
    }

    @Test
    public void homeAndBackLeaveTheCamera() {
        // When started with ACTION_IMAGE_CAPTURE, the home button finishes the screen with
        // RESULT_CANCELED.
        MakeFaceActivity capture = open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("EXTRA_FROM", 17));
        frame();
        capture.findViewById(R.id.btn_go_home).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());

        MakeFaceActivity activity = open(17);
        frame();
        // On the ordinary entry, back finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstCameraRunCorrectsPreviewAndPicture() {
        SettingStore store = SettingStore.getInstance();
        // A first camera run shows the correction dialogs: start, preview and take.
        store.setFirstRunCamera(true);
        MakeFaceActivity activity = open(fromHome());
        Camera camera = CameraFacingManager.getInstance().getCamera();
        frame();
        // With the front camera's 270 sensor orientation, the display orientation is 90 before any
        // correction.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        click(activity, "start", R.id.btn_start_correct);
        // Registers the cameras again after the start step turned the display, before the preview
        // answer is judged.
        cameras();
        // Answering wrong stores front orientation 1 and turns the preview 90 further, to 180.
        click(activity, "preview", R.id.btn_wrong);
        assertEquals(1, store.getFrontOrientation());
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        click(activity, "preview", R.id.btn_right);
        frame();
        // Picking the first image stores front image orientation 3. The screen then relaunches
        // with CAMERA_FACING_INDEX 0 and no CAMERA_CORRECT.
        click(activity, "take", R.id.img_1);
        assertEquals(3, store.getFrontImageOrientation());
        Intent relaunch = next(activity);
        assertFalse(relaunch.hasExtra("CAMERA_CORRECT"));
        assertEquals(0, relaunch.getIntExtra("CAMERA_FACING_INDEX", -1));
    }

    @Test
    public void theCurtainOpensOnTheFirstFrameAndTouchesWaitASecond() {
        MakeFaceActivity activity = open(fromHome());
        View top = activity.findViewById(R.id.loading_top);
        TouchInterceptLayout layout = (TouchInterceptLayout) activity.findViewById(R.id.camera_touch_intercept);
        assertEquals(View.VISIBLE, top.getVisibility());
        // Any preview frame, even an empty one, hides the loading curtain with an animation.
        shadowOf(CameraFacingManager.getInstance().getCamera()).invokePreviewCallback(new byte[0]);
        assertEquals(View.GONE, top.getVisibility());
        assertNotNull(top.getAnimation());
        // Touches stay intercepted until one second of main-looper time has passed after the first
        // frame.
        assertTrue(layout.onInterceptTouchEvent(null));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(layout.onInterceptTouchEvent(null));
    }

    @Test
    public void aFaceInViewLightsTheIndicatorAndIsKeptWithThePhoto() {
        MakeFaceActivity activity = open(17);
        frame();
        Camera.Face face = new Camera.Face();
        // A face box in the camera's -1000 to 1000 space, passed as the only face, so its index is
        // 0.
        face.rect = new Rect(-200, -100, 200, 300);
        activity.onFaceDetection(new Camera.Face[] {face}, CameraFacingManager.getInstance().getCamera());
        idle();
        // faceFound is a private field of the indicator view, so it is read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(activity.findViewById(R.id.camera_face_detect), "faceFound"));
        takePhoto(activity);
        // The photo keeps the index and box of the last detected face.
        assertEquals(0, CameraController.getInstance().getFaceIndex());
        assertEquals(face.rect, CameraController.getInstance().getFaceBox());
    }

    @Test
    public void theHomeKeyDuringAPaymentClosesTheAppsScreens() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With ZHIFUBAO_TRANSATION set, a close-system-dialogs broadcast whose reason is homekey
        // finishes both the camera screen and the home screen.
        MakeFaceActivity activity = open(new Intent().putExtra("EXTRA_FROM", 17).putExtra("ZHIFUBAO_TRANSATION", "t1"));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(home.isFinishing());
    }
}
