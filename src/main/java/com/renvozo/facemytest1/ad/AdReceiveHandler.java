/*
 * Adapts the ad library's AdReceiveListener callbacks for this app by supplying the feed URLs and
 * channel id, reporting shows and clicks through AdStatistics, and opening AdWebviewActivity for a
 * web ad. Whether a test config is present decides which of two feed URLs is returned and sets the
 * area feed's debug value. The stored context starts activities and is cast to Activity on a
 * network error, so it must be an Activity.
 */
package com.renvozo.facemytest1.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.renvozo.ad.iconad.Ad;
import com.renvozo.ad.iconad.AdReceiveListener;
import com.renvozo.ad.iconad.NetTools;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.net.NetErrorHandler;

public class AdReceiveHandler extends AdReceiveListener {
	Context context = null;

	public AdReceiveHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onException(Exception e) {
	}

	@Override
	public void onFailed() {
	}

	@Override
	public String onGetAdJsonUrl() {
		boolean isDebug = AppConfig.isTestConfigPresent(BaseApplication.getInstance()
				.getResources());
		return isDebug ? "http://mobile.example/ad/androidbqgc_test.json"
				: "http://mobile-data.example/ad/androidbqgc.json";
	}

	@Override
	public String onGetAppChannelId() {
		return AppConfig.getChannelId(BaseApplication.getInstance().getResources());
	}

	@Override
	public void onHasntNewAd() {
	}

	@Override
	public void onSuccess(Ad ad) {
		AdStatistics.reportShow(context, ad);
	}

	@Override
	public void onOpenWithWebview(Ad ad) {
		if (ad.linkUrl != null && !ad.linkUrl.equalsIgnoreCase("")) {
			int netStatus = NetTools.checkNetConnection(context);
			// The page opens when the network status is 1 or -5, or when the link is not an http
			// or https URL; any other status goes to NetErrorHandler instead.
			if (netStatus == 1 || netStatus == -5
					|| !URLUtil.isNetworkUrl(ad.linkUrl)) {
				Intent intent = new Intent(context, AdWebviewActivity.class);
				Bundle bundle = new Bundle();
				// The ad is serialized under the key mtAd, which AdWebviewActivity reads back in
				// onCreate.
				bundle.putSerializable("mtAd", ad);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				NetErrorHandler.showNetError((Activity) context, netStatus);
			}
		}
	}

	@Override
	public void onClickAd(Ad ad) {
		StatisticsReporter.recordEvent("22205");
		AdStatistics.reportEnter(context, ad);
	}

	@Override
	public void onSlideAd(int position) {
	}

	@Override
	public void onAtMaxNum(int max) {
	}

	private static String areaAdUrl = "http://mobile-data.example/getarea_data.php?apptype=7&system=1";

	@Override
	public String onGetAreaAdJsonUrl() {
		boolean isDebug = AppConfig.isTestConfigPresent(BaseApplication.getInstance()
				.getResources());
		// For example, with no test config and version code 120, the base URL gets
		// &debug=0&version=120 appended.
		StringBuilder url = new StringBuilder(areaAdUrl);
		url.append("&debug=" + (isDebug ? 1 : 0));
		int versionCode = AppConfig.getInstance().getVersionCode();
		url.append("&version=" + versionCode);
		return url.toString();
	}
}
