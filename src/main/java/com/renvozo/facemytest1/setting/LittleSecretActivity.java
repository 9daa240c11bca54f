/*
 * Shows an HTML page bundled in the app's assets in a WebView. The screen closes with a top slide
 * transition on the return button or the back key, and the paused flag tracks onPause and
 * onResume.
 */
package com.renvozo.facemytest1.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.renvozo.facemytest1.AppBaseActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.ad.AdWebView;
import com.renvozo.facemytest1.utils.ActivityTransitions;

public class LittleSecretActivity extends AppBaseActivity implements View.OnClickListener {

	static final String TAG = LittleSecretActivity.class.getSimpleName();
	/**
	 * Built by the field initializer before onCreate runs, and attached once the WebView is found.
	 */
	WebViewClient webViewClient = new LittleSecretWebViewClient(this);
	AdWebView webView;
    boolean paused;

	private void closeScreen() {
		finish();
		// Called after finish so that the closing animation applies to this exit.
		ActivityTransitions.slideInFromTop(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			closeScreen();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_little_secret);
		View returnView = findViewById(R.id.btn_return);
		returnView.setOnClickListener(this);
		webView = (AdWebView) findViewById(R.id.web);
		webView.setWebViewClient(webViewClient);
		if (webView != null) {
			// Loads the asset page only when the view has no URL yet.
			if (TextUtils.isEmpty(webView.getUrl())) {
				webView.loadUrl("file:///android_asset/ad/index.html");
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always closes the screen and is consumed, so the base class never sees it.
			closeScreen();
			result = true;
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
}
