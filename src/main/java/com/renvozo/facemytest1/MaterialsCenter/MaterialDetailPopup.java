/*
 * Shows a dialog for one material id, taken from the arguments or saved state, with an image
 * decoded from the cached file of the material's download URL and a control button whose label and
 * action come from the stored record. On resume, refreshContent tries the cache first. If that
 * fails, it starts a MaterialDownloadTask, whose TaskHttpCallback stores the HTTP id in downloadId
 * so that cancelDownload can stop it on dismiss or before a new download. A click on the button
 * starts MaterialDownloadService to download or cancel, shows an update prompt, or checks the
 * price through PriceCheckCallback. Every lookup of the record dismisses the dialog if the id is 0
 * or below, or if the record is missing or tampered.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.ad.iconad.NetTools;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.push.PushManager;
import com.renvozo.facemytest1.utils.DisplayUtils;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.DpConverter;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.app.ScreenUtil;
import com.renvozo.util.bitmapfun.loader.DiskCacheUtil;
import com.renvozo.util.log.Logger;
import com.renvozo.util.net.NetErrorHandler;
import com.renvozo.widget.MtRoundnessProgress;
import com.renvozo.widget.ToastView;

import java.io.File;

public class MaterialDetailPopup extends DialogFragment implements View.OnClickListener
{
    private TextView controlTitle;
    private TextView controlSubtitle;
    private FrameLayout controlButton;
    /**
     * Set in onCreate; it stays fixed for the dialog's life and is the key for every record
     * lookup.
     */
    private int materialId;
    /**
     * Time of the previous click; it is read and written only under the fragment's own lock in
     * isRapidClick.
     */
    private long lastClickTime;
    private MaterialDownloadTask downloadTask;
    ImageView posterView;
    MtRoundnessProgress progressView;
    /**
     * HTTP id of the current image download. TaskHttpCallback sets it on connect, and -1, set by
     * MaterialDownloadTask and CancelDownloadThread, means none; only values above 0 are
     * cancelled.
     */
    int downloadId;
    /**
     * Set in onAttach only when the host activity implements PurchaseListener; otherwise it stays
     * null and PriceCheckCallback skips the notice.
     */
    PurchaseListener purchaseListener;

    /**
     * The id goes into the arguments so that onCreate can read it back when the fragment is
     * re-created.
     */
    public static MaterialDetailPopup newInstance(int materialId)
    {
        MaterialDetailPopup fragment = new MaterialDetailPopup();
        Bundle args = new Bundle();
        args.putInt("materialId", materialId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof PurchaseListener)
        {
            purchaseListener = (PurchaseListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments; a missing key gives 0, which leads to a
        // dismiss on the next refresh.
        if (savedInstanceState != null)
        {
            materialId = savedInstanceState.getInt("materialId", 0);
        } else
        {
            materialId = getArguments().getInt("materialId", 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Logger.log("gwtest", "onCreateDialog");

        Dialog dialog = new Dialog(getActivity(), R.style.dialog_nodim);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.material_detail_popup, null);
        initViews(view);
        dialog.setContentView(view, new ViewGroup.LayoutParams(DpConverter.dpToPx(320),
                DpConverter.dpToPx(420)));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 初始化视图
     *
     * @param rootView
     */
    private void initViews(View rootView)
    {
        posterView = (ImageView) rootView.findViewById(R.id.imgView_store_poster);
        progressView = (MtRoundnessProgress) rootView.findViewById(R.id.pb_download_preview);
        progressView.setColors(-2185159, -7648, -66582, -5409017);
        rootView.findViewById(R.id.close_dialog).setOnClickListener(this);
        controlButton = (FrameLayout) rootView.findViewById(R.id.btn_contorl);
        controlButton.setOnClickListener(this);
        controlTitle = (TextView) rootView.findViewById(R.id.btn_contorl_tv1);
        controlSubtitle = (TextView) rootView.findViewById(R.id.btn_contorl_tv2);
    }

    @Override
    public void onClick(View v)
    {
        if (isRapidClick())
        {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_contorl: // 下载/购买
                onActionClicked();
                break;
            case R.id.close_dialog: // 关闭
                dismiss();
                break;

        }
    }

    /**
     * 下载、购买、取消.
     */
    private void onActionClicked()
    {
        int netStatus = NetTools.checkNetConnection(getActivity());
        // Only the NetTools codes 1 and -5 are accepted; any other code shows the network error,
        // and nothing is started.
        if (netStatus != 1 && netStatus != -5)
        { // 未联网需要提示
            NetErrorHandler.showNetError(getActivity(), netStatus);
            return;
        }

        if (materialId <= 0)
        {
            dismiss();
        } else
        {
            MaterialInfo material = MaterialsThemeDao.findById(materialId);
            // The record is re-read on every click, so the action follows the latest stored
            // progress and flags, not the state the dialog opened with.
            if (material == null || material.isTampered())
            {
                dismiss();
            } else
            {
                // When the app's version code is below the material's sort index, the update
                // prompt replaces any download or purchase.
                if (AppConfig.getInstance().getVersionCode() < material.getSortIndex())
                { // 版本过低
                    PushManager.getInstance(getActivity()).showUpdate(AppConfig.getUpdateInfo(getResources()));
                    dismiss();
                } else if (material.isExempt())
                { // 取消下载
                    // Cancelling starts the same service, with isCancel set to true next to the
                    // material id, instead of calling a separate stop method.
                    Intent intent = new Intent(getActivity(), MaterialDownloadService.class);
                    intent.putExtra("isCancel", true);
                    intent.putExtra("materialId", material.getMaterialId());
                    getActivity().startService(intent);
                    ToastView.show(getResources().getString(R.string.material_toast_download_cancel));
                    dismiss();
                } else if (material.getRealPrice() <= 0 || material.isPromoted() || material.isLimitedFree() || material.getProgress() > 0)
                { // 免费/限免/继续下载
                    // Any progress above 0 resumes the download with no new price check, even for
                    // a paid material.
                    Intent intent = new Intent(getActivity(), MaterialDownloadService.class);
                    intent.putExtra("materialId", material.getMaterialId());
                    getActivity().startService(intent);
                    dismiss();
                } else
                { // 购买
                    // A paid material that has not started goes through a price check, and
                    // PriceCheckCallback decides what follows.
                    checkPriceThenDownload(material);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Ids of 0 or below are not saved, so onCreate falls back to the arguments.
        if (materialId > 0)
        {
            outState.putInt("materialId", materialId);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        Logger.log("gwtest", "MaterialDetailsPopup onDismiss");
        // Every dismiss also stops the image download, if one is still active.
        cancelDownload();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Passing true lets the refresh start an image download when the cached file cannot be
        // shown.
        refreshContent(true);
    }

    /**
     * canDownload is true from onResume and false after a finished download, so a file that
     * downloads but then fails to decode does not loop into new downloads.
     */
    void refreshContent(boolean canDownload)
    {
        if (materialId <= 0)
        {
            dismiss();
        } else
        {
            MaterialInfo material = MaterialsThemeDao.findById(materialId);
            if (material == null || material.isTampered())
            {
                dismiss();
            } else
            {
                // A download starts only when no bitmap could be built from the cache; the buttons
                // are updated either way.
                if (!loadPoster(material) && canDownload)
                {
                    startDownload(material);
                }
                updateButtons(material);
            }
        }
    }

    /**
     * Returns true only when the cached file named after the download URL decodes to a non-null
     * bitmap; a missing activity, view, URL, name, cache directory or file returns false.
     */
    private boolean loadPoster(MaterialInfo material)
    {
        boolean loaded = false;
        if (getActivity() == null)
        {
            Logger.log("gwtest", "getActivity()==null");
        } else if (posterView == null)
        {

        } else
        {
            if (progressView != null)
            {
                // The progress ring is hidden before the cache check; startDownload shows it again
                // if a download follows.
                progressView.setVisibility(View.GONE);
            }

            String url = material.getDownloadUrl();
            if (!TextUtils.isEmpty(url))
            {
                String name = FileUtils.getFileNameWithQuery(url);
                if (!TextUtils.isEmpty(name))
                {
                    final Bitmap[] bmp = new Bitmap[]{null};
                    File posterDir = DiskCacheUtil.getCacheDir(BaseApplication.getBaseApplication());
                    if (posterDir != null && posterDir.isDirectory())
                    {
                        File saveFile = new File(posterDir, name);
                        Logger.log("gwtest", "saveFile:" + saveFile.getAbsolutePath());
                        if (saveFile.exists())
                        {
                            // Example: if dpToPx(300) gives 900 on a 1080-px-wide screen, width
                            // is 900 and height is 900 * 4 / 3 = 1200.
                            int width = Math.min(ScreenUtil.getScreenWidth(), DpConverter.dpToPx(300));
                            int height = width * 4 / 3;
                            if (width > 0 && height > 0)
                            {
                                bmp[0] = ShareUtil.extractThumbNail(saveFile.getAbsolutePath(), height, width, false,
                                        DpConverter.dpToPx(10), false);

                            }
                        }
                    }
                    // A bitmap that is non-null but recycled is not shown, yet it still counts as
                    // loaded, so no download starts for it.
                    if (bmp[0] != null)
                    {
                        if (bmp[0] != null && !bmp[0].isRecycled())
                        {
                            posterView.setBackgroundResource(0);
                            posterView.setImageBitmap(bmp[0]);
                        }
                        loaded = true;
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Does nothing without posterView; with no accepted network status it shows the error image
     * and starts nothing.
     */
    private void startDownload(MaterialInfo material)
    {
        if (posterView != null)
        {
            // Clears the previous image before the outcome is known.
            posterView.setImageResource(0);
            int netStatus = NetTools.checkNetConnection(getActivity());
            if (netStatus == 1 || netStatus == -5)
            {
                // Any earlier download is cancelled first, so only one MaterialDownloadTask at a
                // time updates this dialog.
                cancelDownload();
                Logger.log("gwtest", "downloadPosterImage");
                if (progressView != null)
                {
                    progressView.setProgress(0);
                    progressView.setVisibility(View.VISIBLE);
                }
                // The task keeps this fragment and writes downloadId, the progress ring and the
                // image through it.
                downloadTask = new MaterialDownloadTask(this);
                downloadTask.execute(new String[]{material.getDownloadUrl()});
            } else
            {
                posterView.setImageResource(R.drawable.material_bg_network_error);
            }
        }

    }

    /**
     * Unlike refreshContent, it only redraws the button and never touches the image or starts a
     * download.
     */
    public void updateData()
    {
        Logger.log("gwtest", "Material Details Popup updateData");
        if (materialId <= 0)
        {
            dismiss();
        } else
        {
            MaterialInfo material = MaterialsThemeDao.findById(materialId);
            if (material == null || material.isTampered())
            {
                dismiss();
            } else
            {
                updateButtons(material);
            }
        }
    }

    /**
     * 更新下载按钮文字.
     *
     * @param material
     */
    private void updateButtons(MaterialInfo material)
    {
        // The checks run in this order: version too low, already downloaded, progress above 0,
        // then free or paid.
        if (AppConfig.getInstance().getVersionCode() < material.getSortIndex())
        { // 版本过低
            controlButton.setBackgroundResource(R.drawable.material_btn_bg_download_selector);
            controlButton.setEnabled(true);
            controlTitle.setPadding(0, 0, 0, 0);
            controlTitle.setTextColor(Color.WHITE);
            controlTitle.setTextSize(13.5f);
            controlTitle.setText(R.string.material_toast_low_version);
            controlSubtitle.setTextColor(Color.WHITE);
            controlSubtitle.setTextSize(18f);
            controlSubtitle.setText(R.string.material_toast_update_app);
            controlSubtitle.setVisibility(View.VISIBLE);
        } else
        {
            controlSubtitle.setVisibility(View.GONE);
            if (material.isDownloaded())
            {
                // A downloaded material disables the button, so clicks can no longer reach
                // onActionClicked.
                controlTitle.setTextColor(0xFF87D91B);
                controlTitle.setTextSize(20f);
                controlTitle.setText(R.string.material_toast_downloaded);
                controlTitle.setPadding(DisplayUtils.dpToPx(35f), 0, 0, 0);
                controlButton.setBackgroundResource(R.drawable.material_btn_bg_downloaded);
                controlButton.setEnabled(false);
            } else
            { // 未下载，显示下载/购买/取消
                controlButton.setEnabled(true);
                // The exempt flag picks the cancel label here, matching the cancel branch in
                // onActionClicked; otherwise the label offers to continue.
                if (material.getProgress() > 0)
                { // 下载中/暂停
                    if (material.isExempt())
                    {
                        controlTitle.setTextColor(0xFFFF4444);
                        controlTitle.setText(R.string.material_toast_cancel);
                        controlTitle.setPadding(DisplayUtils.dpToPx(35f), 0, 0, 0);
                        controlButton.setBackgroundResource(R.drawable.material_btn_bg_cancel_selector);
                    } else
                    { // 非exempt
                        controlTitle.setTextColor(Color.WHITE);
                        controlTitle.setText(R.string.material_toast_download_continue);
                        controlTitle.setPadding(0, 0, 0, 0);
                        controlButton.setBackgroundResource(R.drawable.material_btn_bg_download_selector);
                    }
                    controlTitle.setTextSize(20f);
                } else
                { // 未开始
                    controlTitle.setPadding(0, 0, 0, 0);
                    // Limited free is labelled here with the paid style and a zero price, while
                    // onActionClicked sends it straight to the service.
                    if ((material.isPromoted() || material.getRealPrice() <= 0) && !material.isLimitedFree())
                    { // 免费
                        controlButton.setBackgroundResource(R.drawable.material_btn_bg_download_selector);
                        controlTitle.setTextColor(Color.WHITE);
                        controlTitle.setTextSize(20f);
                        controlTitle.setText(R.string.material_toast_download);
                    } else
                    { // 付费
                        controlButton.setBackgroundResource(R.drawable.material_btn_bg_pay_selector);
                        controlTitle.setTextColor(0xFFC47800);
                        controlTitle.setTextSize(20);

                        if (material.isLimitedFree())
                        { // 限免
                            // The price argument is the double 0, so the format string must take a
                            // floating-point value.
                            String priceString = String.format(getString(R.string.material_toast_free_limit), 0d);

                            controlTitle.setText(priceString);
                        } else
                        {
                            double realPrice = material.getRealPrice();
                            // A negative price closes the dialog instead of showing a label.
                            if (realPrice < 0)
                            {
                                dismiss();
                            } else
                            {
                                controlTitle.setText(String.format(getString(R.string.material_toast_pay), realPrice));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断点击间隔.
     *
     * @return
     */
    private boolean isRapidClick()
    {
        // Example: clicks at t, t+400 and t+900 ms return false, true, true, because every click,
        // even an ignored one, resets lastClickTime, and 900 - 400 = 500 is under 600.
        synchronized (this)
        {
            long time = System.currentTimeMillis();
            boolean rapid = time - lastClickTime < 600;
            lastClickTime = time;
            return rapid;
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload()
    {
        Logger.log("gwtest", "cancel Download Id:" + downloadId);
        // Only ids above 0 are cancelled; the thread also sets downloadId to -1, which makes a
        // running MaterialDownloadTask drop its result.
        if (downloadId > 0)
        { // 取消之前的下载任务
            new CancelDownloadThread(this).start();
        }
        // A task that is already cancelled is skipped; the task's handlers check isCancelled and
        // then leave the views alone.
        if (downloadTask != null && !downloadTask.isCancelled())
        {
            downloadTask.cancel(true);
        }
    }

    /**
     * 检查价格，根据所获取到的价格进行判断.
     *
     * @param material 素材
     */
    private void checkPriceThenDownload(MaterialInfo material)
    {
        // The callback gets a MaterialInfo through MaterialsLoader.showWaitDialog and compares its
        // price with this material's price.
        MaterialCallback callback = new PriceCheckCallback(this, material);
        MaterialsLoader.showWaitDialog(getActivity(), callback, material);
    }
}
