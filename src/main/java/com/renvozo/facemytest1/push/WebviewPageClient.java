/*
 * Drives a progress dialog and error handling for the activity's WebView. Starting a page shows
 * the dialog, and finishing a page dismisses it. An SSL error cancels the load. An
 * unsupported-scheme error steps the WebView back and hands the URL to another app through
 * ACTION_VIEW. Any other error clears the view, shows a toast and closes the activity.
 */
package com.renvozo.facemytest1.push;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;

class WebviewPageClient extends WebViewClient {
	final WebviewActivity activity;
	/**
	 * Built on the first page start and reused while it is showing, or while the activity is
	 * paused.
	 */
	private ProgressDialog progressDialog = null;

    WebviewPageClient(WebviewActivity activity) {
		this.activity = activity;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
            LogUtil.info("ad", "WebView onPageFinished url is " + url);
			dismissProgressDialog();
			super.onPageFinished(view, url);
		} catch (Exception e) {
			LogUtil.printException(e);
		}

	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.info("ad", "WebView onPageStarted->url=" + url);
		// A new dialog is built when none exists, or when the old one is hidden and the activity
		// is not paused; otherwise the existing one is shown again.
		if (progressDialog == null
				|| (!progressDialog.isShowing() && !activity.paused)) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.share_loadWebPage));
			progressDialog.setMessage(activity.getString(R.string.doing_deal));
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	@Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        LogUtil.info("ad", "WebView onReceivedSslError error is " + error);
        // Cancelling refuses the page over the SSL error, so the load stops instead of going on.
        handler.cancel();
    }

	@Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        LogUtil.info("ad", "WebView onReceivedError errorCode is " + errorCode + " failingUrl="
                + failingUrl
                + " description=" + description);
        if (errorCode == ERROR_UNSUPPORTED_SCHEME) {// 不支持的协议，交给其他应用打开
            // Steps back off the error page before the URL goes to an outside app.
            activity.webView.goBack();
            try {
                Uri uri = Uri.parse(failingUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtil.printException(e);
                Toast.makeText(activity.getApplicationContext(),
                        "对不起，您的手机暂不支持该链接，请确认是否已安装相关应用！",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
            activity.webView.clearView();
            // Only ERROR_CONNECT gets the network message; every other code gets the generic
            // failure text.
            if (ERROR_CONNECT == errorCode) {
                Toast.makeText(activity.getApplicationContext(),
                        "网络连接不顺畅，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity.getApplicationContext(),
                        "访问失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
            // The activity closes after any error other than an unsupported scheme, so a failed
            // page is never left on screen.
            activity.finish();

        }

    }
}
