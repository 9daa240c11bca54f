/*
 * Drives the in-app web page for LittleSecretActivity. Each page start or intercepted link shows a
 * modal loading dialog, and each finished page dismisses it. No dialog is shown while the
 * activity's paused flag is set. Links accepted by DeepLinkHandler.isBqgcLink are kept out of the
 * WebView and passed to DeepLinkHandler.handleLink. All other links and errors fall through to the
 * default WebViewClient handling.
 */
package com.renvozo.facemytest1.setting;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.ad.DeepLinkHandler;
import com.renvozo.util.log.DebugLog;

class LittleSecretWebViewClient extends WebViewClient {
	final LittleSecretActivity activity;
	/**
	 * Stays null until the first page load, and is replaced by a new dialog whenever the current
	 * one is not showing.
	 */
	private ProgressDialog progressDialog = null;

	LittleSecretWebViewClient(LittleSecretActivity activity) {
		this.activity = activity;
	}

	private void dismissProgressDialog() {
		// This only dismisses the dialog; a later showProgressDialog sees it is not showing and
		// builds a new one.
		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

	}

	public void showProgressDialog() {
		if(!this.activity.paused) {
			// If a dialog is already showing, it is shown again rather than replaced, so a second
			// load during the first does not stack dialogs.
			if(this.progressDialog != null && this.progressDialog.isShowing()) {
				if(!this.activity.paused) {
					try {
						// Any exception from show is logged instead of thrown, so a failed dialog
						// never breaks page loading.
						this.progressDialog.show();
					} catch (Exception e) {
						DebugLog.logException(e);
					}
				}
			} else {
				// This runs on first use and after any dismiss. The new dialog cannot be cancelled
				// by touching outside it.
				this.progressDialog = new ProgressDialog(this.activity);
				this.progressDialog.setTitle(this.activity.getString(R.string.share_loadWebPage));
				this.progressDialog.setMessage(this.activity.getString(R.string.save_waitamoment));
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCanceledOnTouchOutside(false);
				if(!this.activity.paused) {
					try {
						// As above, a failing show is only logged.
						this.progressDialog.show();
					} catch (Exception e) {
						DebugLog.logException(e);
					}
				}
			}
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			DebugLog.log(LittleSecretActivity.TAG, "WebView onPageFinished url is " + url);
			this.dismissProgressDialog();
			super.onPageFinished(view, url);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.log(LittleSecretActivity.TAG, "WebView onPageStarted->url=" + url);
		this.showProgressDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		DebugLog.log(LittleSecretActivity.TAG, "WebView onReceivedError errorCode is " + errorCode + " failingUrl=" + failingUrl + " description=" + description);
		// While the activity is paused, errors are only logged and neither the default handling
		// nor goBack runs.
		if(!this.activity.paused) {
			// An unsupported scheme makes the WebView go back instead of
			// using the default error handling.
			if(errorCode == ERROR_UNSUPPORTED_SCHEME) {
				this.activity.webView.goBack();
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.log(LittleSecretActivity.TAG, "WebView shouldOverrideUrlLoading url is " + url);
		this.showProgressDialog();
		boolean handled;
		if(DeepLinkHandler.isBqgcLink(url)) {
			// Closes the dialog opened a few lines up, because a handled link starts no page load
			// whose onPageFinished would close it.
			this.dismissProgressDialog();
			DeepLinkHandler.handleLink(url, this.activity, null);
			handled = true;
		} else {
			// Uses the default decision, so the WebView loads the URL itself and onPageFinished
			// later dismisses the dialog.
			handled = super.shouldOverrideUrlLoading(view, url);
		}

		return handled;
	}
}
