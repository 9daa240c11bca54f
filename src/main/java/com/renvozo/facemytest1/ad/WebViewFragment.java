package com.renvozo.facemytest1.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.ad.iconad.Ad;
import com.renvozo.facemytest1.MaterialsCenter.MaterialsThemeActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AlertDialogFragment;

/**
 * One ad page in an AdWebView. bqgc:// links go to DeepLinkHandler, other non-web links and
 * downloads open outside (reported to the host's AdActionListener for the main ad); a failed load
 * of the main ad asks to reload through the host's "webview_fragmetn_dialog".
 */
public class WebViewFragment extends Fragment implements LinkCallback {

	private Ad ad;
	private boolean isMainAd;
	/**
	 * Set on the first load, so later tab selections never load the page again.
	 */
	private boolean loaded = false;
	private AdWebView webView;

	/**
	 * loadNow false waits for the first onTabSelected.
	 */
	public static WebViewFragment newInstance(Ad ad, boolean isMainAd, boolean loadNow) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putSerializable("ad", ad);
		args.putBoolean("isMainAd", isMainAd);
		args.putBoolean("loadNow", loadNow);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are read here, so ad and isMainAd are valid only once the view exists.
		ad = (Ad) getArguments().getSerializable("ad");
		isMainAd = getArguments().getBoolean("isMainAd");
		webView = new AdWebView(getActivity());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (DeepLinkHandler.isBqgcLink(url)) {
					DeepLinkHandler.handleLink(url, getActivity(), WebViewFragment.this);
					// Returning true tells the WebView not to load the link itself.
					return true;
				}
				// Non-web schemes such as market: or tel: open in whatever app handles them.
				if (!URLUtil.isNetworkUrl(url) && !URLUtil.isAssetUrl(url)) {
					if (isMainAd && getActivity() instanceof AdActionListener) {
						((AdActionListener) getActivity()).onGotoExternal(ad, url);
					}
					openOutside(url);
					return true;
				}
				// Returning false lets the WebView load http(s) and asset URLs itself.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the main ad asks to reload, and only while resumed, because showing a
				// dialog after the state is saved throws.
				if (isMainAd && isResumed()) {
					AlertDialogFragment.newInstance("页面加载失败，是否重新加载？", "关闭", "重新加载",
							R.style.dialog_backDimEnable).show(getFragmentManager(), "webview_fragmetn_dialog");
				}
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// The host receives the ad's package name, not the download URL.
				if (isMainAd && getActivity() instanceof AdActionListener) {
					((AdActionListener) getActivity()).onDownloadClick(ad, ad.packageName);
				}
				openOutside(url);
			}
		});
		if (getArguments().getBoolean("loadNow")) {
			load();
		}
		return webView;
	}

	private void load() {
		// A non-empty linkUrl is needed; without one the view stays blank.
		if (!loaded && ad != null && !TextUtils.isEmpty(ad.linkUrl)) {
			loaded = true;
			webView.loadUrl(ad.linkUrl);
		}
	}

	private void openOutside(String url) {
		try {
			// When no app handles the URL, the exception is logged and the link is dropped.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the page the first time its tab is shown.
	 */
	public void onTabSelected() {
		// Before onCreateView there is no view, and nothing is loaded.
		if (webView != null) {
			load();
		}
	}

	/**
	 * Goes back in the page history; false when there is none.
	 */
	public boolean handleBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * "material_activity" opens the materials centre.
	 */
	@Override
	public void onSpecialLink(String link) {
		// The link value is not examined here: every special link opens the materials centre.
		startActivity(new Intent(getActivity(), MaterialsThemeActivity.class));
	}
}
