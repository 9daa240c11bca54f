/*
 * Shows a swipeable preview of GIF paths and shares the current one either to social apps or back
 * to a requesting app. onCreate reads the arguments written by newInstance, registers a
 * share-result receiver, and builds the QQ and Weibo clients and the GIF loader. onCreateDialog
 * then builds the view, the share buttons and the pager. currentIndex is shared by the arrows, the
 * page listener and the share actions, and refreshButtons keeps the navigation buttons and the
 * host's page loading in line with it. A GifClock, started in onResume and stopped in onPause or
 * onDestroy, drives frame timing and drawing of the visible page.
 */
package com.renvozo.facemytest1.sharedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.faceselect.FacePhotoPopupInterface;
import com.renvozo.facemytest1.faceselect.SecretDialogFragment;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.gif.GifClock;
import com.renvozo.facemytest1.gif.GifClockListener;
import com.renvozo.facemytest1.gif.GifLoadSession;
import com.renvozo.facemytest1.gif.GifLoader;
import com.renvozo.facemytest1.gif.GifView;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.log.LogUtil;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;

public class SharePreviewDialog extends DialogFragment implements View.OnClickListener, GifClockListener {
    /**
     * Log tag, also used by the pager adapter, the load callback and the page listener.
     */
    static final String TAG = SharePreviewDialog.class.getSimpleName();
    private ViewPager viewPager;
    private ImageView closeView;
    private Button lastButton;
    private Button nextButton;
    private Button weixinButton;
    private Button timelineButton;
    private Button qqButton;
    private Button qzoneButton;
    private Button weiboButton;
    private Button tencentWeiboButton;
    private Button thirdAppButton;
    private FacePhotoPopupInterface popupHost;
    GifLoader gifLoader;
    /**
     * Maps each pager position to the GifView of a live page. PreviewPagerAdapter fills and
     * empties it, and the clock callbacks read it to reach the current page.
     */
    SparseArray gifViews = new SparseArray();
    /**
     * Index into allPaths of the shown item, written by the arrows, page swipes and the initial
     * "index" argument.
     */
    int currentIndex = 0;

    private GifClock gifTicker;
    private Tencent tencentApi;
    private SsoHandler ssoHandler;

    ArrayList allPaths;
    /**
     * Items per host page, read from the "items" argument; refreshButtons divides currentIndex by
     * it to find the host page.
     */
    private int itemsPerPage = 0;
    private PreviewPagerAdapter pagerAdapter = null;
    private PreviewShareResultReceiver shareReceiver = null;
    /**
     * When true, the next onResume clears it and shows a SecretDialogFragment once.
     */
    boolean pendingTip = false;
    boolean shareStarted = false;
    /**
     * Time in milliseconds of the last accepted click, compared by the 600 ms debounce.
     */
    private long lastClickTime;
    private ViewPager.OnPageChangeListener pageChangeListener = new PreviewPageChangeListener(this);
    private Handler handler = new PreviewHandler(this);

    /**
     * Wraps forward past the end: with 5 paths, index 4 goes to 0 and index 2 goes to 3.
     */
    private int nextIndex(int currentIndex) {
        return currentIndex == allPaths.size() - 1 ? 0 : currentIndex + 1;
    }

    /**
     * Packs the paths, starting index, items per page and the two transaction ids into the
     * fragment arguments. onCreate reads them back under the same keys.
     */
    public static SharePreviewDialog newInstance(ArrayList filePath, int page, int itemsPerPage, String weixinTransaction,
                                                 String aliTransaction) {
        Bundle args = new Bundle();

        args.putStringArrayList("allPath", filePath);
        args.putInt("index", page);
        args.putInt("items", itemsPerPage);
        args.putString("wxTransaction", weixinTransaction);
        args.putString("awTransaction", aliTransaction);

        SharePreviewDialog f = new SharePreviewDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * With no transaction id, shows both share tables and wires the six social buttons. With one,
     * shows only the third-app table and its single button, relabelled when the aw transaction is
     * present. Only the chosen branch's buttons are looked up, so the others stay null.
     */
    private void setupButtons(final Dialog dialog) {
        if (!hasTransaction()) {
            this.weixinButton = (Button) dialog.findViewById(R.id.btn_share2weixin);
            this.qqButton = (Button) dialog.findViewById(R.id.btn_share2qq);
            this.qzoneButton = (Button) dialog.findViewById(R.id.btn_share2qzone);
            this.timelineButton = (Button) dialog.findViewById(R.id.btn_share2timeline);
            this.weiboButton = (Button) dialog.findViewById(R.id.btn_share2weibo);
            this.tencentWeiboButton = (Button) dialog.findViewById(R.id.btn_share2tencentweibo);
            dialog.findViewById(R.id.tbl1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.tbl2).setVisibility(View.VISIBLE);
            this.weixinButton.setOnClickListener(this);
            this.qqButton.setOnClickListener(this);
            this.qzoneButton.setOnClickListener(this);
            this.timelineButton.setOnClickListener(this);
            this.weiboButton.setOnClickListener(this);
            this.tencentWeiboButton.setOnClickListener(this);
        } else {
            this.thirdAppButton = (Button) dialog.findViewById(R.id.btn_share2ThirdApp4req);
            if (hasAwTransaction()) {
                this.thirdAppButton.setText(FaceFactoryApplication.getInstance().getText(R.string.use_str));
            }
            dialog.findViewById(R.id.tbl3).setVisibility(View.VISIBLE);
            this.thirdAppButton.setOnClickListener(this);
        }
    }

    /**
     * Moves one item back or forward with wrap-around, animates the pager there and refreshes the
     * buttons directly; the pager's page-selected callback can refresh them again.
     */
    private void switchPage(boolean isPreviousTo) {
        if (isPreviousTo) {
            currentIndex = previousIndex(currentIndex);
        } else {
            currentIndex = nextIndex(currentIndex);
        }
        viewPager.setCurrentItem(currentIndex, true);
        refreshButtons();
    }

    /**
     * Wraps backward past the start: index 0 goes to the last index, for example 4 with 5 paths.
     */
    private int previousIndex(int currentIndex) {
        return currentIndex == 0 ? allPaths.size() - 1 : currentIndex - 1;
    }

    /**
     * Needs viewPager, lastButton, nextButton and allPaths to be set, so it runs at the end of
     * onCreateDialog, after onCreate has read the arguments.
     */
    private void initViewPager() {
        pagerAdapter = new PreviewPagerAdapter(this, getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentIndex);
        refreshButtons();
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Previous is hidden on the first item, next on the last, and both when there is a single
     * item. Worked example for the host with itemsPerPage 10: index 19 gives 19 % 10 = 9, the last
     * slot, so page 1 is loaded. Index 20 gives 0 and loads page 2. Index 15 loads nothing.
     */
    final void refreshButtons() {
        if(currentIndex == 0) {
            lastButton.setVisibility(View.GONE);
            if(allPaths.size() == 1) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else if(currentIndex == allPaths.size() - 1) {
            nextButton.setVisibility(View.GONE);
            lastButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            lastButton.setVisibility(View.VISIBLE);
        }

        // on the first or last item of a page, tell the host which page is shown
        int last = currentIndex % itemsPerPage;
        if(last == 0 || last == itemsPerPage - 1) {
            int page = currentIndex / itemsPerPage;
            popupHost.loadPage(page);
        }
    }

    /**
     * The social shares proceed only when the shared GifCache has an entry for the current path;
     * otherwise the click records its event and does nothing more.
     */
    private boolean hasGifCache() {
        String path = (String) allPaths.get(currentIndex);
        return GifCache.getInstance().get(path) != null;
    }

    /**
     * True when either transaction id is non-empty; setupButtons uses this to pick the button
     * layout.
     */
    private boolean hasTransaction() {
        return hasWxTransaction() || hasAwTransaction();
    }

    /**
     * Set from the "wxTransaction" argument; when non-empty it takes precedence over awTransaction
     * in the third-app reply.
     */
    private String wxTransaction = null;
    private boolean hasWxTransaction() {
        return !TextUtils.isEmpty(wxTransaction);
    }

    /**
     * Set from the "awTransaction" argument; when non-empty it relabels the third-app button.
     */
    private String awTransaction = null;
    private boolean hasAwTransaction() {
        return !TextUtils.isEmpty(awTransaction);
    }

    /**
     * Every click must first pass the debounce. A rejected click does not update the timestamp, so
     * only accepted clicks restart the 600 ms window.
     */
    @Override
    public void onClick(final View view) {
        if(isClickTooFast()) {
            return;
        }
        markClickTime();

        switch (view.getId()) {
            case R.id.close_dialog:
                this.dismissDialog();
                break;

            // Each social button records its event first, then shares the current path only if
            // hasGifCache holds.
            case R.id.btn_share2weixin:
                StatisticsReporter.recordEvent("2220602");
                if(hasGifCache()) {
                    StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                    shareStarted = true;
                    ShareUtil.shareEmojiToWeixin(getActivity(), null, (String) allPaths.get(currentIndex));
                }
                break;
            case R.id.btn_share2timeline:
                StatisticsReporter.recordEvent("2220605");
                if(hasGifCache()) {
                    StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                    ShareUtil.shareToWeixinTimeline(getActivity(), (String) allPaths.get(currentIndex), -1, null);
                }
                break;
            case R.id.btn_share2qq:
                StatisticsReporter.recordEvent("2220603");
                if (hasGifCache()) {
                    StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                    ShareUtil.shareToQq(getActivity(), (String) allPaths.get(currentIndex));
                }
                break;
            case R.id.btn_share2qzone:
                StatisticsReporter.recordEvent("2220604");
                if (hasGifCache()) {
                    StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                    ShareUtil.shareToQzone(getActivity(), tencentApi, (String) allPaths.get(currentIndex), null);
                }
                break;
            case R.id.btn_share2weibo:
                StatisticsReporter.recordEvent("2220606");
                if (hasGifCache()) {
                    StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                    ShareUtil.shareToSinaWeibo(getActivity(), ssoHandler, handler, (String) allPaths.get(currentIndex), null);
                }
                break;
            case R.id.btn_share2tencentweibo:
                StatisticsReporter.recordEvent("2220609");
                if (hasGifCache()) {
                    StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                    ShareUtil.shareTextToQzone(getActivity(), tencentApi, (String) allPaths.get(currentIndex), null);
                }
                break;

            // Replies to a requesting app, using the Weixin transaction if present and otherwise
            // the aw one. If the chosen share call returns true, the host activity is finished.
            case R.id.btn_share2ThirdApp4req: {
                // Unlike the social buttons, this branch does not check hasGifCache before
                // sharing.
                StatisticsReporter.sendEventByKey((String) allPaths.get(currentIndex));
                boolean isSuccess = false;
                if (hasWxTransaction()) {
                    StatisticsReporter.recordEvent("2220110101");
                    isSuccess = ShareUtil.shareEmojiToWeixin(getActivity(), wxTransaction, (String) allPaths.get(currentIndex));
                } else if (hasAwTransaction()) {
                    StatisticsReporter.recordEvent("11040201");
                    isSuccess = ShareUtil.shareToAlipay(getActivity(), awTransaction, (String) allPaths.get(currentIndex));
                    LogUtil.debug(TAG, "zhifubao~ send isSuccess");
                }
                if (isSuccess) {
                    getActivity().finish();
                }
            }
            break;

            case R.id.btn_gif_last:
                switchPage(true);
                break;

            case R.id.btn_gif_next:
                switchPage(false);
                break;
        }
    }

    // clicks within 600 ms of the previous one are ignored
    private boolean isClickTooFast() {
        // Both this check and markClickTime lock on this fragment while reading or writing
        // lastClickTime.
        synchronized (this) {
            long now = System.currentTimeMillis();
            return now - lastClickTime < 600;
        }
    }

    private void markClickTime() {
        synchronized (this) {
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registered here for this action stays registered until onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter("com.renvozo.facemytest1.wxapi.MessageFilter");
        shareReceiver = new PreviewShareResultReceiver(this);
        getActivity().registerReceiver(shareReceiver, intentFilter);

        // These clients are built up front because the QZone, Tencent weibo and Weibo buttons pass
        // them to ShareUtil, and onActivityResult forwards results to them.
        tencentApi = Tencent.createInstance(StringCrypt.getKeyB(), this.getActivity());
        final Weibo mWeibo = Weibo.getInstance(StringCrypt.getEmptyKey(), "http://callback.example/redirect.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(getActivity(), mWeibo);

        // The arguments must come from newInstance; these keys match the ones written there.
        allPaths = getArguments().getStringArrayList("allPath");
        currentIndex = getArguments().getInt("index");
        itemsPerPage = getArguments().getInt("items");
        wxTransaction = getArguments().getString("wxTransaction");
        awTransaction = getArguments().getString("awTransaction");

        // The loader must exist before onCreateDialog, because the adapter starts loads through
        // dialog.gifLoader as pages are instantiated.
        gifLoader = new GifLoader(getActivity());
        GifLoadSession session = new GifLoadSession(getActivity());
        gifLoader.init(getFragmentManager(), session);

        LogUtil.debug(TAG, "mCurGifPath" + allPaths);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the content, binds the close and arrow buttons to onClick, and calls
        // initViewPager last, once the buttons it touches exist. Touching outside does not cancel
        // the dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_nodim);
        dialog.setContentView(R.layout.dialog_fragment_face_photo_sticker_share_face);

        viewPager = (ViewPager) dialog.findViewById(R.id.preview_viewPager);
        closeView = (ImageView) dialog.findViewById(R.id.close_dialog);
        lastButton = (Button) dialog.findViewById(R.id.btn_gif_last);
        nextButton = (Button) dialog.findViewById(R.id.btn_gif_next);

        this.setupButtons(dialog);

        closeView.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        dialog.setCanceledOnTouchOutside(false);
        this.initViewPager();

        return dialog;
    }

    /**
     * Pauses loading and stops the clock here as well as in onPause, after unregistering the share
     * receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareReceiver != null) {
            getActivity().unregisterReceiver(shareReceiver);
        }
        gifLoader.setPaused(true);
        this.stopTicker();
    }

    @Override
    public void onPause() {
        super.onPause();
        gifLoader.setPaused(true);
        this.stopTicker();
    }

    /**
     * Unpauses loading and starts a fresh clock, reversing onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        gifLoader.setPaused(false);
        this.startTicker();

        if (pendingTip) {
            pendingTip = false;
            new SecretDialogFragment().show(getFragmentManager(), "little");
        }
    }

    /**
     * Stops any running clock first, so at most one GifClock drives this dialog.
     */
    public void startTicker() {
        stopTicker();
        gifTicker = new GifClock();
        gifTicker.setListener(this);
        gifTicker.start();
    }

    public void stopTicker() {
        if (gifTicker != null) {
            gifTicker.stop();
            gifTicker = null;
        }
    }

    /**
     * Clock callback that passes the elapsed duration to the GifView of the pager's current item.
     * It does nothing before the pager exists or when that page is not in gifViews.
     */
    @Override
    public void updateProgress(long dur) {
        LogUtil.debug(TAG, "onTickUpdate");
        if (viewPager != null) {
            int item = viewPager.getCurrentItem();
            GifView view = (GifView) gifViews.get(item);

            if (view != null) {
                LogUtil.debug(TAG, "onTickUpdate in~~~");
                view.setFrameTime(dur);
            }
        }
    }

    /**
     * Clock callback that asks the current page's GifView to draw, with the same null guards as
     * updateProgress.
     */
    @Override
    public void pauseContent() {
        LogUtil.debug(TAG, "onRender");
        if (viewPager != null) {
            int item = viewPager.getCurrentItem();
            GifView view = (GifView) gifViews.get(item);

            if (view != null) {
                LogUtil.debug(TAG, "onRender in~~~");
                view.render();
            }
        }
    }

    /**
     * Results always go to the QQ client. They go to the Weibo SSO handler unless the request code
     * and result code are both 0 and data is null; that exact combination is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("sample", "onActivityResult:" + requestCode + ", resultCode:" + resultCode);

        if (tencentApi != null) {
            tencentApi.onActivityResult(requestCode, resultCode, data);
        }

        if (ssoHandler != null && (requestCode != 0 || resultCode != 0 || data != null)) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * The host must implement FacePhotoPopupInterface, because refreshButtons calls
     * popupHost.loadPage; any other activity fails here at attach time.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FacePhotoPopupInterface) {
            popupHost = (FacePhotoPopupInterface) activity;
        } else {
            throw new RuntimeException("the activity must implements FacePhotoPopupInterface");
        }
    }
}
