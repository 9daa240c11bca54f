/*
 * Shows the page named by the intent's url extra in a full-screen WebView with JavaScript on. Page
 * events go to WebviewPageClient and download requests to WebviewDownloadListener, which leads to
 * handleDownload. The DownloadService stays bound for the activity's whole life, from onCreate to
 * onDestroy, and paused follows the activity's pause state.
 */
package com.renvozo.facemytest1.push;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.renvozo.facemytest1.AppBaseActivity;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.library.net.DownloadService;

/**
 * Web page opened from a push or an update offer (extra "url"). Files the page offers are
 * downloaded by the DownloadService into the app's temp folder.
 */
public class WebviewActivity extends AppBaseActivity {

	public static final String EXTRA_URL = "url";

	/**
	 * True between onPause and onResume.
	 */
	boolean paused;
	WebView webView;
	private WebviewServiceConnection serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebviewPageClient(this));
		webView.setDownloadListener(new WebviewDownloadListener(this));
		serviceConnection = new WebviewServiceConnection(this);
		DownloadService.bindService(this, serviceConnection);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	/**
	 * Starts the download of url into the temp folder, under the url's file name.
	 */
	void handleDownload(String url) {
		// The service gets the url and AppConfig.tempDir as the save folder; the toast only
		// confirms that the request was sent.
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_URL, url);
		intent.putExtra(DownloadService.EXTRA_SAVE_PATH, AppConfig.tempDir);
		startService(intent);
		Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the activity only when no history
		// is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		DownloadService.unbindService(this, serviceConnection);
		super.onDestroy();
	}
}
