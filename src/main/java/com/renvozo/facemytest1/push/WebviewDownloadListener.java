/*
 * Passes WebView download requests to the activity. It accepts one request, then ignores the rest
 * until a delayed message through DownloadResetHandler clears the flag about three seconds later.
 */
package com.renvozo.facemytest1.push;

import android.os.Handler;
import android.webkit.DownloadListener;

import com.renvozo.util.log.LogUtil;

class WebviewDownloadListener implements DownloadListener {
	final WebviewActivity activity;
	boolean downloadDelayed;
    Handler resetHandler;

    WebviewDownloadListener(WebviewActivity activity) {
		this.activity = activity;
		downloadDelayed = false;
		resetHandler = new DownloadResetHandler(this);
	}

	@Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        LogUtil.info("ad", "onDownloadStart delay=" + downloadDelayed);
		if (!downloadDelayed) {
			downloadDelayed = true;
			activity.handleDownload(url);
			// The 3000 ms delay is the lockout window; DownloadResetHandler does not check the
			// message code 0, it only clears the flag.
			resetHandler.sendEmptyMessageDelayed(0, 3000);// 短时间内不再运行
		}
	}
}
