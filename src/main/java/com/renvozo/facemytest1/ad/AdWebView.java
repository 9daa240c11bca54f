/*
 * Both constructors run init, so an AdWebView made from code or from a layout starts with
 * JavaScript enabled and with a chrome client that is given the view itself.
 */
package com.renvozo.facemytest1.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for ad and in-app pages: JavaScript on, and the JS dialogs go through AdWebChromeClient.
 */
public class AdWebView extends WebView {

	public AdWebView(Context context) {
		super(context);
		init();
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new AdWebChromeClient(this));
	}
}
