/*
 * Screen for browsing stickers by theme. Depending on whether it was opened from an ad flow, it
 * shows either an AdFragment or a ThemeListFragment paired with a ChooseThemeFragment, and it
 * answers their callbacks for theme counts, sticker paths and selection. The launch extras
 * (source, ad flag, transaction id) come from the intent or, after recreation, from the saved
 * state, which also carries the GifCache. The activity is the listener of a GifClock that is
 * started on resume, stopped on pause and restarted when the share or unlock dialogs close; a
 * GifController is paused and resumed with it. The download service is bound in onStart and
 * unbound in onStop, and a materials broadcast receiver follows resume and pause.
 */
package com.renvozo.facemytest1;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.renvozo.core.AppManager;
import com.renvozo.facemytest1.app.AlertDialogFragment;
import com.renvozo.facemytest1.app.AlertDialogFragmentListener;
import com.renvozo.facemytest1.faceselect.AdFragment;
import com.renvozo.facemytest1.faceselect.ChooseFaceCallback;
import com.renvozo.facemytest1.faceselect.ChooseThemeFragment;
import com.renvozo.facemytest1.faceselect.GifViewBundle;
import com.renvozo.facemytest1.faceselect.ThemeCallback;
import com.renvozo.facemytest1.faceselect.ThemeInfoInterface;
import com.renvozo.facemytest1.faceselect.ThemeListFragment;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.gif.GifController;
import com.renvozo.facemytest1.gif.GifClock;
import com.renvozo.facemytest1.gif.GifItem;
import com.renvozo.facemytest1.gif.GifClockListener;
import com.renvozo.facemytest1.sharedialog.ShareDialogListener;
import com.renvozo.facemytest1.sharedialog.UnlockDialogListener;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.library.net.DownloadClientMessenger;
import com.renvozo.library.net.DownloadService;
import com.renvozo.library.net.ServiceDelegate;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetErrorHandler;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;

public class ChooseFaceActivity extends AppBaseFragmentActivity implements View.OnClickListener, ThemeCallback, //
        ChooseFaceCallback, ThemeInfoInterface, AlertDialogFragmentListener, ShareDialogListener, UnlockDialogListener, //
        GifClockListener {

    // /////////////////////////////
    // region Fields
    // /////////////////////////////
    static final String TAG = ChooseFaceActivity.class.getSimpleName();
    ThemeListFragment listFragment;
    SsoHandler ssoHandler;
    DownloadClientMessenger downloadMessenger = new DownloadMessageForwarder(this);
    ArrayList downloadList = new ArrayList();
    ServiceDelegate downloadServiceDelegate;
    private ChooseThemeFragment faceFragment;
    /**
     * Index of the selected theme. It is set from listFragment when the content fragment loads and
     * by onThemeSelected, and it is read through getCurrentThemeIndex.
     */
    private int themeIndex = 0;
    /**
     * Launch source, read from the EXTRA_FROM intent extra or saved state with 17 as the default
     * in both cases. It is passed to ChooseThemeFragment.newInstance.
     */
    private int fromSource = 17;
    /**
     * While true, startGifClock and stopGifClock do nothing. onCreate clears it.
     */
    private boolean gifClockLocked = false;
    private AlertDialogFragment backDialog;
    private boolean serviceBound = false;
    /**
     * The running clock, or null after stopGifClock. startGifClock replaces it with a new
     * instance.
     */
    private GifClock gifClock;
    private MessengerRegistry messengerRegistry = new MessengerRegistry(this);
    private boolean fromAdActivity = false;
    private AdFragment adFragment = null;
    protected String transactionId = null;
    /**
     * Set only by a 4097 result that carries both a focus text and a user id. A non-empty value
     * makes the cancel callback of sinaDialog start processing instead of just closing.
     */
    String sinaUserId = null;

    private ImageButton goBackButton;

    private Button homeButton;

    private GifController gifController;

    /**
     * Theme root directories in which getPagePaths found missing sticker files, each listed once.
     * The list is created on the first miss, and onDestroy deletes every directory in it.
     */
    private ArrayList invalidFilePaths = null;

    Handler handler = new ChooseFaceHandler(this);
    private ServiceConnection serviceConnection = new ChooseFaceServiceConnection(this);
    /**
     * Created on the first onResume and then reused. It is registered on each resume and
     * unregistered on each pause.
     */
    private UpdateAllReceiver materialReceiver = null;
    private IntentFilter materialFilter = null;

    // /////////////////////////////
    // endregion
    // /////////////////////////////

    // /////////////////////////////
    // region Methods
    // /////////////////////////////
    private void finishPage() {
        finish();
    }

    /**
     * The dialog is built once and reused. The visible/added check keeps a second tap from showing
     * it twice, and any exception from show is only printed.
     */
    private void showHomeDialog() {
        if (backDialog == null) {
            backDialog = AlertDialogFragment.newInstance("是否返回首页？", "否", "是", R.style.dialog_backDimEnable);
        }
        try {
            if (!backDialog.isVisible() && !backDialog.isAdded()) {
                backDialog.show(getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the non-ad layout, a fragment already in the container was restored by the
     * FragmentManager, so it is reused. Otherwise a new one is created from the
     * MATERAL_DOWNLOAD_INFOS list in the intent.
     */
    private void loadListFragment() {
        if (!fromAdActivity) {
            listFragment = (ThemeListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_list_fragment);
            if (listFragment != null) {
                LogUtil.debug(TAG, "loadModeFragment and the fragment is not null! I think is restore!");
            } else {
                listFragment = ThemeListFragment.newInstance(getIntent().getStringArrayListExtra(
                        "MATERAL_DOWNLOAD_INFOS"));
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_list_fragment, listFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Must run after loadListFragment. In the non-ad layout it reads the theme index from
     * listFragment, and if listFragment is null no content fragment is added.
     */
    private void loadContentFragment() {
        if (fromAdActivity) {
            adFragment = (AdFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container_fragment);
            if (adFragment == null) {
                adFragment = AdFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_container_fragment, adFragment)
                        .commitAllowingStateLoss();
            }
        } else {
            if (listFragment != null) {
                themeIndex = listFragment.getThemeIndex();
                faceFragment = (ChooseThemeFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fl_container_fragment);
                if (faceFragment == null) {
                    faceFragment = ChooseThemeFragment.newInstance(fromSource);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_container_fragment, faceFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private void refreshContent() {
        if (faceFragment != null) {
            faceFragment.reloadThemePager();
        }
    }

    /**
     * An attached "unlock" dialog blocks a second one. In that case the list update and the page
     * refresh are skipped as well.
     */
    private void unlockSecond() {
        AlertDialogFragment unlockDialog = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag(
                "unlock");
        if (unlockDialog == null) {
            AlertDialogFragment.newInstance("表情解锁成功", "确定", R.style.dialog_backDimEnable).show(
                    getSupportFragmentManager(), "unlock");
            if (listFragment != null) {
                listFragment.handleUnlockType(2);
                if (faceFragment != null) {
                    faceFragment.updateAllPages();
                }
            }
        }
    }

    /**
     * Same flow as unlockSecond, but it passes unlock type 1 to the list fragment.
     */
    private void unlockFirst() {
        AlertDialogFragment unlockDialog = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag(
                "unlock");
        if (unlockDialog == null) {
            AlertDialogFragment.newInstance("表情解锁成功", "确定", R.style.dialog_backDimEnable).show(
                    getSupportFragmentManager(), "unlock");
            if (listFragment != null) {
                listFragment.handleUnlockType(1);
                if (faceFragment != null) {
                    faceFragment.updateAllPages();
                }
            }
        }
    }

    private void refreshFaceFragment() {
        if (faceFragment != null) {
            faceFragment.updateAllPages();
        }
    }

    /**
     * Unlike types 1 and 2, type 4 shows no confirmation dialog.
     */
    private void unlockFourth() {
        if (listFragment != null) {
            listFragment.handleUnlockType(4);
            if (faceFragment != null) {
                faceFragment.updateAllPages();
            }
        }
    }

    final void showProcessingDialog() {
        new FollowTask(ChooseFaceActivity.this, this, "正在处理中...").execute();
    }

    /**
     * If the network check fails, the dialog stays open and no FollowTask is started.
     */
    private void dismissAndProcess(AlertDialogFragment dialog) {
        if (NetErrorHandler.checkNetwork(ChooseFaceActivity.this)) {
            dialog.dismiss();
            showProcessingDialog();
        }
    }

    // registerService
    final boolean bindDownloadService() {
        if (DownloadService.isServiceRunning(this) && !serviceBound) {
            serviceBound = DownloadService.bindService(this, serviceConnection);
        }
        return serviceBound;
    }

    private void unbindDownloadService() {
        // A binding is always undone; the client is unregistered only when a delegate exists. The
        // flag is then cleared so onStart can bind again.
        if (serviceBound) {
            if (downloadServiceDelegate != null) {
                this.downloadServiceDelegate.unRegisterClient();
            }
            DownloadService.unbindService(this, serviceConnection);
            serviceBound = false;
        }
    }

    // /////////////////////////////
    // region Init Methods
    // /////////////////////////////

    private void initPages() {
        loadListFragment();
        loadContentFragment();
        initGifController();
    }

    /**
     * A new controller is created on each call; initPages, called from onCreate, is the only
     * caller.
     */
    private void initGifController() {
        gifController = new GifController();
        gifController.init(getSupportFragmentManager(), fromAdActivity);
    }

    private void releaseGifController() {
        if (gifController != null) {
            gifController.release();
        }
    }

    // /////////////////////////////
    // endregion Init Methods
    // /////////////////////////////

    // /////////////////////////////
    // region View Binding
    // /////////////////////////////

    private void setClickListeners() {
        goBackButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    private void bindViews() {
        goBackButton = (ImageButton) findViewById(R.id.imgBtn_topbar_go_back);
        homeButton = (Button) findViewById(R.id.btn_topbar_home);
        // When a transaction id is present, the home button is hidden, so the home dialog cannot
        // be opened from the top bar.
        if (this.hasTransaction()) {
            homeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ArrayList getPagePaths(int index, int pageId) {
        ArrayList displayFileList = new ArrayList();
        if (listFragment != null) {
            ArrayList stickerList = listFragment.getStickers(index);
            String rootDir = listFragment.getThemeName(index);
            // A theme with no sticker list or no name yields an empty list, never null.
            if (stickerList == null || TextUtils.isEmpty(rootDir)) {
                return displayFileList;
            }
            // Each page shows four stickers
            for (int i = 0; i < 4; i++) {
                int gallaryIndex = pageId * 4 + i;
                if (gallaryIndex >= stickerList.size()) {
                    break;
                }
                GifItem displayFile = (GifItem) stickerList.get(gallaryIndex);
                String path = rootDir + "/" + displayFile.fileName;
                if (FileUtils.fileExists(path)) {
                    displayFileList.add(path);
                } else {
                    LogUtil.debug(TAG, "file not found:" + path);
                    if (invalidFilePaths == null) {
                        invalidFilePaths = new ArrayList();
                    }
                    // A directory is recorded once, even when several of its files are missing.
                    if (!TextUtils.isEmpty(rootDir) && !invalidFilePaths.contains(rootDir)) {
                        invalidFilePaths.add(rootDir);
                    }
                }
            }
        }
        return displayFileList;
    }

    @Override
    public void onThemeSelected(int index) {
        themeIndex = index;
        LogUtil.debug(TAG, "doThemeChange index:" + index);
        refreshContent();
    }

    @Override
    public void updateProgress(long current) {
        if (fromAdActivity) {
            if (adFragment != null) {
                adFragment.updateProgress(current);
            }
        } else {
            if (faceFragment != null) {
                faceFragment.updateCurrentPage(current);
            }
        }
    }

    @Override
    public void onGifSaved(GifViewBundle gifViewBundle, String tag) {
        boolean isDecoding = gifViewBundle.item.isDecodeOver();
        if (isDecoding && gifViewBundle.item.getMaterialPath().equals(tag)) {

        } else {
            if (isDecoding) {
                gifViewBundle.item.setDecodeOver(false);
            }
            if (gifController != null) {
                gifController.onGifSaved(gifViewBundle, tag);
            }
        }
    }

    @Override
    public void onOkClicked(AlertDialogFragment dialog) {
        if (dialog.getTag().equals("sinaDialog")) {
            dialog.dismiss();
        } else {
            dialog.dismiss();
            dialog.onDestroy();
        }
    }

    @Override
    public boolean hasTransaction() {
        return !TextUtils.isEmpty(transactionId);
    }

    @Override
    public int getItemCount(int index) {
        return listFragment != null ? listFragment.getStickerCount(index) : 0;
    }

    @Override
    public void onCancelClicked(AlertDialogFragment dialog) {
        if (dialog.getTag().equals("sinaDialog")) {
            if (TextUtils.isEmpty(sinaUserId)) {
                dialog.dismiss();
            } else {
                dismissAndProcess(dialog);
            }
        } else {
            dialog.dismiss();
            // Any other dialog here is the home dialog. The gif controller and clock are released
            // before leaving for MainActivity.
            releaseGifController();
            stopGifClock();
            if (gifClock != null) {
                gifClock.release();
            }
            // 返回首页
            Intent goHome = new Intent(ChooseFaceActivity.this, MainActivity.class);
            goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goHome);
            AppManager.getInstance().clear();
        }
    }

    @Override
    public boolean needsStorage() {
        return true;
    }

    @Override
    public String getThemeKey(int index) {
        return listFragment != null ? listFragment.getThemeName(index) : null;
    }

    @Override
    public void onSingleButtonClicked(AlertDialogFragment dialog) {
        onOkClicked(dialog);
    }

    @Override
    public boolean shouldRegisterDialogReceiver() {
        return false;
    }

    @Override
    public SparseIntArray getStickerTypes(int index) {
        return listFragment.getStickerTypes(index);
    }

    @Override
    public void onHomeKey() {
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void onThemeChanged(int index) {
        if (listFragment != null) {
            listFragment.selectTheme(index);
        }
    }

    @Override
    public int getThemeCount() {
        return listFragment != null ? listFragment.getThemeCount(true) : 0;
    }

    @Override
    public void onUnlockResult(int type) {
        switch (type) {
            case 1:
                unlockFirst();
                break;
            case 2:
                unlockSecond();
                break;
            case 3:
                refreshFaceFragment();
                break;
            case 4:
                unlockFourth();
                break;
        }
    }

    @Override
    public int getCurrentThemeIndex() {
        return themeIndex;
    }

    @Override
    public void stopGifClockOnEvent() {
        stopGifClock();
    }

    /**
     * Called when the share or unlock dialog closes, so the clock that was stopped for the dialog
     * runs again.
     */
    public void restartGifClock() {
        startGifClock();
    }

    @Override
    public void onShareDismissed() {
        LogUtil.debug(TAG, "closeDialog");
        restartGifClock();
    }

    @Override
    public MessengerCallback getDownloadCallback() {
        return messengerRegistry;
    }

    public void startGifClock() {
        if (!gifClockLocked) {
            // Any running clock is stopped first, so at most one GifClock is referenced.
            stopGifClock();
            gifClock = new GifClock();
            gifClock.setListener(this);
            gifClock.start();
        }
    }

    public void stopGifClock() {
        if (!gifClockLocked && gifClock != null) {
            gifClock.stop();
            gifClock = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "sina:onActivityResult: requstCode:" + requestCode + " result" + resultCode);
        switch (requestCode) {
            case 4097:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String focusText = data.getStringExtra("sinaFocusText");
                        String userId = data.getStringExtra("sinaUserId");
                        if (!TextUtils.isEmpty(focusText) && !TextUtils.isEmpty(userId)) {
                            this.sinaUserId = userId;
                            LogUtil.debug(TAG, "sina: + mSinaUserId:" + sinaUserId);
                            AlertDialogFragment dialog = AlertDialogFragment.newInstance(focusText, "取消", "关注",
                                    R.style.dialog_backDimEnable);
                            dialog.show(getSupportFragmentManager(), "sinaDialog");
                        }
                        break;
                }
                break;
            default:
                if (this.ssoHandler != null) {
                    this.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                } else {
                    // HandleActivityResult
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("gifDialog");
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    fragment = getSupportFragmentManager().findFragmentByTag("lockDialog");
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_topbar_go_back:
                StatisticsReporter.recordEvent("2220607");
                finishPage();
                break;
            case R.id.btn_topbar_home:
                StatisticsReporter.recordEvent("2220608");
                showHomeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, " onCreate ");
        // Saved state takes precedence over the intent, so a recreated activity keeps its original
        // extras even though getIntent may hold the same ones.
        if (savedInstanceState != null) {
            fromSource = savedInstanceState.getInt("EXTRA_FROM", 17);
            fromAdActivity = savedInstanceState.getBoolean("EXTRA_CAMERA_FROM_AD_ACTIVITY", false);
            transactionId = savedInstanceState.getString("ZHIFUBAO_TRANSATION");
            LogUtil.debug(TAG, " savedInstanceState!=null " + fromSource);
            // restore gif cache states.
            GifCache.getInstance().restore(savedInstanceState);
        } else {
            Intent intent = getIntent();
            fromSource = intent.getIntExtra("EXTRA_FROM", 17);
            fromAdActivity = intent.getBooleanExtra("EXTRA_CAMERA_FROM_AD_ACTIVITY", false);
            transactionId = intent.getStringExtra("ZHIFUBAO_TRANSATION");
        }
        // The ad flag picks the layout. Views must be inflated before bindViews and initPages look
        // up their ids and containers.
        if (fromAdActivity) {
            setContentView(R.layout.activity_choose_face_ad_activity);
        } else {
            setContentView(R.layout.activity_choose_face);
        }
        gifClockLocked = false;
        bindViews();
        setClickListeners();
        initPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseGifController();
        // Every theme directory that getPagePaths found incomplete is deleted here, after the gif
        // controller is released.
        if (invalidFilePaths != null && invalidFilePaths.size() > 0) {
            for (int index = 0; index < invalidFilePaths.size(); index++) {
                FileUtils.deleteDirectoryByPath((String) invalidFilePaths.get(index));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the page. Every other key goes to the default handling,
        // and its result is returned.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishPage();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock and pauses the controller while the screen is hidden. The materials
        // receiver is unregistered but kept for the next resume.
        stopGifClock();
        if (gifController != null) {
            gifController.pause();
        }
        if (materialReceiver != null) {
            unregisterReceiver(materialReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.renvozo.core.CoreSession.resume(this);
        // Restarts the gif clock that onPause stopped.
        startGifClock();
        if (gifController != null) {
            gifController.resume();
        }
        if (faceFragment != null) {
            faceFragment.pauseAllPages();
        }
        if (materialFilter == null) {
            materialFilter = new IntentFilter("com.renvozo.facemytest1.MaterialsCenter.MessageFilter");
        }
        if (materialReceiver == null) {
            materialReceiver = new UpdateAllReceiver(this);
        }
        // Registered on every resume; the unregister in onPause keeps registrations and
        // unregistrations in balance.
        registerReceiver(materialReceiver, materialFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same three keys that onCreate reads back, plus the GifCache state, before the
        // superclass saves its own state.
        outState.putInt("EXTRA_FROM", fromSource);
        outState.putBoolean("EXTRA_CAMERA_FROM_AD_ACTIVITY", fromAdActivity);
        outState.putString("ZHIFUBAO_TRANSATION", transactionId);
        // Take care of gif cache.
        com.renvozo.core.CoreSession.saveState();
        GifCache.getInstance().save(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bindService
        bindDownloadService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindDownloadService();
    }

    @Override
    public void onUnlockRequest() {
        if (faceFragment != null) {
            faceFragment.startCurrentPage();
        }
    }

    @Override
    public void onUnlockDismiss() {
        restartGifClock();
    }

    @Override
    public void pauseContent() {
        if (fromAdActivity) {
            if (adFragment != null) {
                adFragment.pauseContent();
            }
        } else {
            if (faceFragment != null) {
                faceFragment.stopCurrentPage();
            }
        }
    }
}
