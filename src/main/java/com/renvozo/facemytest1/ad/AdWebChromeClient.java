/*
 * Hooks the ad web view's JavaScript alert, confirm and prompt dialogs only to log them. Each
 * returns false, so the WebView falls back to its default handling of that dialog.
 */
package com.renvozo.facemytest1.ad;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renvozo.util.log.LogUtil;

class AdWebChromeClient extends WebChromeClient {
	final AdWebView webView;

	AdWebChromeClient(AdWebView adWebView) {
		this.webView = adWebView;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		LogUtil.logDebug("adwebview", "onJsAlert");
		return false;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		LogUtil.logDebug("adwebview", "onJsConfirm");
		return false;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		LogUtil.logDebug("adwebview", "onJsPrompt");
		return false;
	}
}
