/*
 * Shows a dialog fragment that pages through a list of image paths in a ViewPager and shares the
 * image on screen to one of several social targets. newInstance packs the paths, start index, item
 * count and transaction string into arguments. onCreate reads them back, registers a result
 * receiver and builds the share clients and image cache, and onCreateDialog, which the fragment
 * lifecycle runs afterwards, wires the views and the pager. Button and swipe paging both update
 * currentIndex and go through updateButtons, which can ask the host activity to load a page.
 * onDestroy unregisters the receiver and closes the cache.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.bitmapfun.util.ImageFetcher;
import com.renvozo.facemytest1.faceselect.FacePhotoPopupInterface;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.materials.ImageInfoDao;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.log.LogUtil;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;

public class CommicShareDialog extends DialogFragment implements View.OnClickListener {
	final static String TAG = CommicShareDialog.class.getSimpleName();
	/**
	 * Index into paths of the shown image; PageChangeListener writes this field directly on
	 * swipes.
	 */
	int currentIndex = 0;
	/**
	 * Raw list of path strings, cast to String at each use; PreviewAdapter takes its size as the
	 * page count.
	 */
	ArrayList paths;
	private ViewPager viewPager;
	/**
	 * Package-visible so PreviewAdapter loads every page through it; created in onCreate, its
	 * cache closed in onDestroy.
	 */
	ImageFetcher imageFetcher;
	private int imageWidth;
	private ImageView closeIcon;
	private Button prevButton;
	private Button nextButton;
	private Button shareWeixinReqButton,shareWeixinButton,shareQqButton, shareQzoneButton,shareTimelineButton,shareWeiboButton;
	private FacePhotoPopupInterface popupCallback;
	/**
	 * Divisor in updateButtons, taken from the "items" argument.
	 */
	private int itemCount = 0;
	private Tencent tencent;
	private SsoHandler ssoHandler;
	private CommicShareResultReceiver receiver = null;
	/**
	 * When non-empty, only the single request share button is shown, and a successful share there
	 * finishes the host activity.
	 */
	private String wxTransaction = null;
	/**
	 * Handed to the Weibo share call, so its messages become toasts through MessageHandler.
	 */
	private Handler handler = new MessageHandler(this);
	
	/**
	 * The Bundle keys here must match the ones onCreate reads back.
	 */
	public static CommicShareDialog newInstance(ArrayList allPath,int currentIndex,int days, String wxTransaction) {
		CommicShareDialog dialog = new CommicShareDialog();
		Bundle args = new Bundle();
		args.putStringArrayList("allPath", allPath);
		args.putInt("index",currentIndex);
		args.putInt("items", days);
		args.putString("wxTransaction",wxTransaction);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("sample", "onActivityResult:" + requestCode + ", resultCode:" + resultCode);
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
		if (ssoHandler != null) {
			// A result with request code 0, result code 0 and no data is not passed to the SSO
			// handler; any other combination is.
			if (requestCode != 0 || resultCode != 0 || data != null)
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach lets updateButtons call loadPage without a null check.
		if (activity instanceof FacePhotoPopupInterface) {
			popupCallback = (FacePhotoPopupInterface) activity;
		} else {
			throw new RuntimeException("the activity must implements FacePhotoPopupInterface");
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks within 600 ms of the last accepted click are dropped without updating the time:
		// accepted at 1000, ignored at 1400, accepted at 1700 since 1700 - 1000 = 700.
		if(isClickTooFast()){
    		return;
    	}
		recordClickTime();
		switch (v.getId()) {
		case R.id.close_dialog:
			closeDialog();
			break;
		case R.id.btn_gif_last:
			switchPage(true);
			break;
		case R.id.btn_gif_next:
			switchPage(false);
			break;
		case R.id.btn_share2weixin4req:
			StatisticsReporter.recordEvent("2220110102");
			// Each share case records two events: a fixed id, then the base name of the material
			// behind the current path with "S" appended.
			StatisticsReporter.recordEvent(FileUtils.getBaseName(ImageInfoDao.getMaterial((String) paths.get(currentIndex))) + "S");
			// Only this case uses the share result: on true the host activity is finished.
			if(ShareUtil.shareImageToWeixin(getActivity(), wxTransaction, (String) paths.get(currentIndex), false)){
				getActivity().finish();
			}
			
			break;
		case R.id.btn_share2weixin:
			StatisticsReporter.recordEvent("2220702");
			StatisticsReporter.recordEvent(FileUtils.getBaseName(ImageInfoDao.getMaterial((String) paths.get(currentIndex))) + "S");
			ShareUtil.shareImageToWeixin(getActivity(), null, (String) paths.get(currentIndex), false);
			break;
		case R.id.btn_share2timeline:
			StatisticsReporter.recordEvent("2220705");
			StatisticsReporter.recordEvent(FileUtils.getBaseName(ImageInfoDao.getMaterial((String) paths.get(currentIndex))) + "S");
			// The true flag is the only difference from the chat share above.
			ShareUtil.shareImageToWeixin(getActivity(), null, (String) paths.get(currentIndex), true);
			break;
		case R.id.btn_share2qq:
			StatisticsReporter.recordEvent("2220703");
			StatisticsReporter.recordEvent(FileUtils.getBaseName(ImageInfoDao.getMaterial((String) paths.get(currentIndex))) + "S");
			ShareUtil.shareToQq(getActivity(), (String) paths.get(currentIndex));
			break;
		case R.id.btn_share2qzone:
			StatisticsReporter.recordEvent("2220704");
			StatisticsReporter.recordEvent(FileUtils.getBaseName(ImageInfoDao.getMaterial((String) paths.get(currentIndex))) + "S");
			ShareUtil.shareToQzone(getActivity(), tencent, (String) paths.get(currentIndex), null);
			break;
		case R.id.btn_share2weibo:
			StatisticsReporter.recordEvent("2220706");
			StatisticsReporter.recordEvent(FileUtils.getBaseName(ImageInfoDao.getMaterial((String) paths.get(currentIndex))) + "S");
			ShareUtil.shareToSinaWeibo(getActivity(), ssoHandler, handler, (String) paths.get(currentIndex), null);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered on the activity here and unregistered in onDestroy; the two calls must stay
		// paired.
		IntentFilter filter = new IntentFilter(CommicShareResultReceiver.ACTION);
		receiver = new CommicShareResultReceiver(this);
		getActivity().registerReceiver(receiver,filter);
		
		// These two clients are the ones onActivityResult forwards results to, and the share cases
		// pass them on.
		tencent = Tencent.createInstance(StringCrypt.getKeyB(), getActivity());

		Weibo mWeibo = Weibo.getInstance(StringCrypt.getEmptyKey(), "http://callback.example/callback.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(getActivity(), mWeibo);
		
		// getArguments is null unless the instance came from newInstance, so creating the fragment
		// any other way fails here.
		paths = getArguments().getStringArrayList("allPath");
		currentIndex = getArguments().getInt("index");
		itemCount = getArguments().getInt("items");
		wxTransaction = getArguments().getString("wxTransaction");
		// Must run before onCreateDialog, because the adapter set there loads pages through
		// imageFetcher.
		initImageFetcher();
		LogUtil.debug(TAG, "mCurGifPath" + paths);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_nodim);
		dialog.setContentView(R.layout.dialog_fragment_face_photo_commic_share_face);

		// 初始化控件
		viewPager = (ViewPager) dialog.findViewById(R.id.preview_viewPager);
		closeIcon = (ImageView) dialog.findViewById(R.id.close_dialog);
		prevButton = (Button) dialog.findViewById(R.id.btn_gif_last);
		nextButton = (Button) dialog.findViewById(R.id.btn_gif_next);
		// Reads wxTransaction, which onCreate has already set.
		initShareButtons(dialog);
		// 设置click listener
		closeIcon.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// 点击此dialog外的区域不会dismiss此dialog
		dialog.setCanceledOnTouchOutside(false);
		
		// Runs last because updateButtons needs prevButton and nextButton found above.
		initViewPager();
		return dialog;
    }

	private void initShareButtons(Dialog dialog) {
		// Null and empty both mean no transaction. Only the chosen branch looks up its buttons, so
		// the other branch's button fields stay null.
		if(this.wxTransaction != null && !"".equals(this.wxTransaction)){
			shareWeixinReqButton = (Button) dialog.findViewById(R.id.btn_share2weixin4req);
			shareWeixinReqButton.setVisibility(View.VISIBLE);
			shareWeixinReqButton.setOnClickListener(this);
		}else{
			shareWeixinButton = (Button) dialog.findViewById(R.id.btn_share2weixin);
			shareQqButton = (Button) dialog.findViewById(R.id.btn_share2qq);
			shareQzoneButton = (Button) dialog.findViewById(R.id.btn_share2qzone);
			shareTimelineButton = (Button) dialog.findViewById(R.id.btn_share2timeline);
			shareWeiboButton = (Button) dialog.findViewById(R.id.btn_share2weibo);
			dialog.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
			
			shareWeixinButton.setOnClickListener(this);
			shareQqButton.setOnClickListener(this);
			shareQzoneButton.setOnClickListener(this);
			shareTimelineButton.setOnClickListener(this);
			shareWeiboButton.setOnClickListener(this);
		}
		
	}

	private void switchPage(boolean isLeft) {
		if(isLeft) {
			currentIndex = getPreviousIndex(currentIndex);
		} else
			currentIndex = getNextIndex(currentIndex);
		viewPager.setCurrentItem(currentIndex, true);
		updateButtons();
	}

	/**
	 * Wraps at the ends: with 3 paths, previous of 0 is 2, and next of 2 is 0 below.
	 */
	private int getPreviousIndex(int currentIndex) {
		return currentIndex == 0 ? paths.size() - 1 : currentIndex - 1;
	}

	private int getNextIndex(int currentIndex) {
		return currentIndex == paths.size() - 1 ? 0 : currentIndex + 1;
	}

	private void initImageFetcher() {
		imageWidth = FaceFactoryApplication.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.commic_show_width);
		imageFetcher = new ImageFetcher(getActivity(), imageWidth);
		
		// The cache opened here is closed in onDestroy.
		imageFetcher.addImageCache(getActivity(), "commic", 0.3f);
	}

	private void initViewPager() {
		// The adapter reads paths and imageFetcher from this dialog, so both must already be set.
		viewPager.setAdapter(new PreviewAdapter(this, getActivity()));
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setCurrentItem(currentIndex);
		// Called directly so the buttons match the start index whether or not the page listener
		// fires.
		updateButtons();
	}

	private void closeDialog() {
		dismiss();
	}

	private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);

	private long lastClickTime;
	private boolean isClickTooFast(){
		synchronized (this) {
			return System.currentTimeMillis()-lastClickTime<600;
		}
	}
	
	private void recordClickTime(){
		synchronized (this) {
			lastClickTime = System.currentTimeMillis();
		}
	}
	
	final void updateButtons() {
		// The first index hides prev, and a single path also hides next; the last index hides
		// next.
		if (currentIndex == 0) {
			prevButton.setVisibility(View.GONE);
			if (paths.size() == 1) {
				nextButton.setVisibility(View.GONE);
			}else
				nextButton.setVisibility(View.VISIBLE);
		}else if (currentIndex == paths.size() - 1) {
			nextButton.setVisibility(View.GONE);
			prevButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.VISIBLE);
		}
		// itemCount must be non-zero, or the modulo throws ArithmeticException.
		int value = currentIndex % itemCount;
		// Triggers on the first or last slot of each itemCount block: with itemCount 10, index 19
		// gives 9 and loads page 1, index 20 gives 0 and loads page 2, and index 15 loads nothing.
		if (value == 0 || value == itemCount - 1) {
			int firstIndex = currentIndex / itemCount; // 如果currentIndex=0, fristIndex=0;
			popupCallback.loadPage(firstIndex);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
		// Closes the cache that initImageFetcher opened.
		imageFetcher.closeCache();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	

}
