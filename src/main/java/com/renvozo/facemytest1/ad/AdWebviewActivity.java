/*
 * Shows an ad page in a WebViewFragment and, when a recommend channel exists and the ad is not in
 * the GOUWU space, a second tab with its own WebViewFragment. The radio group swaps which
 * container is visible and tells that tab's fragment it was selected. The back key goes first to
 * the visible tab's fragment, and leaving from the ad tab clears AdCache. Download and
 * external-link taps are reported through AdStatistics, and cancelling the web view dialog reloads
 * the ad page.
 */
package com.renvozo.facemytest1.ad;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvozo.ad.iconad.Ad;
import com.renvozo.ad.iconad.Ad.AdSpace;
import com.renvozo.ad.iconad.RecommendAd;
import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AlertDialogFragment;
import com.renvozo.facemytest1.app.AlertDialogFragmentListener;
import com.renvozo.util.log.Logger;

public class AdWebviewActivity extends AppBaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,AdActionListener, AlertDialogFragmentListener {

	/**
	 * Read from the mtAd extra set by AdReceiveHandler.onOpenWithWebview.
	 */
	Ad ad = null;
	private RadioGroup typeGroup;
	/**
	 * Set on the first switch to the recommend tab, so reportTitleAd runs once per activity
	 * instance.
	 */
	private boolean recommendLoaded = false;
	private FrameLayout recommendContainer = null;
	private FrameLayout adContainer = null;
	private WebViewFragment recommendFragment;
	private WebViewFragment adFragment;
	private boolean hasRecommendChannel = false;

	private Ad recommendAd = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the ad fragment only; the recommend fragment does not receive
		// them.
		super.onActivityResult(requestCode, resultCode, data);
		if (adFragment != null) {
			adFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_webivew);

		ad = (Ad) getIntent().getSerializableExtra("mtAd");
		adFragment = WebViewFragment.newInstance(ad, true, true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_ad_content, adFragment).commit();
		
		typeGroup = (RadioGroup) findViewById(R.id.rg_ad_tuijian);
		TextView titleTextView = (TextView) findViewById(R.id.tvw_ad_title);
		RadioButton adTab = (RadioButton) findViewById(R.id.rbtn_ad);
		
		Button close = (Button) this.findViewById(R.id.btn_ad_webview_close);
		close.setOnClickListener(this);
		adContainer = (FrameLayout) findViewById(R.id.layout_ad_content);
		recommendContainer = (FrameLayout) findViewById(R.id.frlyt_tuijian_list);
		typeGroup.setOnCheckedChangeListener(this);
		if (ad != null && !TextUtils.isEmpty(ad.title)) {
			adTab.setText(ad.title);
			titleTextView.setText(ad.title);
		}
		if (savedInstanceState != null) {
			hasRecommendChannel = savedInstanceState.getBoolean("hasRecommendChannel");
			recommendAd = (Ad) savedInstanceState.getSerializable("kouDaiAd");
		} else {
			// On a fresh start the recommend ad is built from the static RecommendAd title, url
			// and package name.
			hasRecommendChannel = RecommendAd.hasAd();
			recommendAd = new Ad();
			recommendAd.title = RecommendAd.title;
			recommendAd.linkUrl = RecommendAd.url;
			recommendAd.packageName = RecommendAd.packageName;
		}
		// Both conditions are needed for the second tab; otherwise the group is hidden and the
		// plain title shows.
		if (hasRecommendChannel && ad.adSpace!=AdSpace.GOUWU) { // 有口袋时的
			if(!TextUtils.isEmpty(recommendAd.title)){
				RadioButton recommendTab = (RadioButton) findViewById(R.id.rbtn_recommend);
				recommendTab.setText(recommendAd.title);
			}
			recommendFragment = WebViewFragment.newInstance(recommendAd, false,
					false);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frlyt_tuijian_list, recommendFragment)
					.commit();
			typeGroup.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.GONE);
		} else {
			typeGroup.setVisibility(View.GONE);
			titleTextView.setVisibility(View.VISIBLE);
		}
		// The listener is registered before this call, so any selection change made here is
		// handled by onCheckedChanged.
		typeGroup.check(R.id.rbtn_ad);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is written only when there is a recommend channel; otherwise, on restore,
		// getBoolean returns false and no second tab is built.
		if (recommendAd != null && hasRecommendChannel) {
			outState.putSerializable("kouDaiAd", recommendAd);
			outState.putBoolean("hasRecommendChannel", hasRecommendChannel);
		}
	}

	public void reportTitleAd(Ad ad) {
		AdStatistics.reportPopularize(AdWebviewActivity.this, ad);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_ad:
			recommendContainer.setVisibility(View.GONE);
			adContainer.setVisibility(View.VISIBLE);
			if (adFragment != null) {
				adFragment.onTabSelected();
			}
			break;
		case R.id.rbtn_recommend:
			adContainer.setVisibility(View.GONE);
			recommendContainer.setVisibility(View.VISIBLE);
			// The title-ad event is reported for the main ad, not for the recommend ad.
			if (!recommendLoaded) {
				reportTitleAd(ad);
				recommendLoaded = true;
			}
			if (recommendFragment != null) {
				recommendFragment.onTabSelected();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ad_webview_close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Each tab's fragment gets the key first; on the ad tab, an unconsumed key also clears
			// the cached ad.
			if (typeGroup.getCheckedRadioButtonId() == R.id.rbtn_recommend) {
				result = recommendFragment.handleBackPressed();
			} else if (typeGroup.getCheckedRadioButtonId() == R.id.rbtn_ad) {
				result = adFragment.handleBackPressed();
				if (!result) {
					AdCache.clearAd();
				}
			}
		}
		// An unconsumed key goes to the base class; a consumed one returns true to stop further
		// handling.
		if (!result) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	@Override
	public void onHomeKey() {
		
	}

	@Override
	public boolean shouldRegisterDialogReceiver() {
		return false;
	}

	@Override
	public boolean needsStorage() {
		return false;
	}

	@Override
	public void onOkClicked(AlertDialogFragment dialog) {
		dialog.dismiss();
	}

	@Override
	public void onCancelClicked(AlertDialogFragment dialog) {
		dialog.dismiss();
		// Only the dialog tagged webview_fragmetn_dialog reloads the ad page; other dialogs are
		// just dismissed.
		if (dialog.getTag().equals("webview_fragmetn_dialog") && adFragment!=null) {
			adFragment.reload();
		}
	}

	@Override
	public void onSingleButtonClicked(AlertDialogFragment dialog) {
		
	}

	@Override
	public void onDownloadClick(Ad ad,String packageName) {
		Logger.logInfo("mtAd", "setAdListener onClickDownload");	
		// The package name is reported in the url slot of the click event.
		AdStatistics.reportClick(AdWebviewActivity.this, ad,packageName);
		
	}

	@Override
	public void onGotoExternal(Ad ad,String url) {
		Logger.logInfo("mtAd", "setAdListener onGotoExternal");	
		AdStatistics.reportClick(AdWebviewActivity.this, ad,url);
		
	}
}
