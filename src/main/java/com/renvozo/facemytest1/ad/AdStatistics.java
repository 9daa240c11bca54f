/*
 * Names the ad event strings and offers one report method per ad interaction. Each method builds
 * the ad id as a string, and reportClick also collects that id and the given url into a map keyed
 * mtad_id and url.
 */
package com.renvozo.facemytest1.ad;

import android.content.Context;

import com.renvozo.ad.iconad.Ad;

import java.util.HashMap;

public class AdStatistics {
	public static String SHOW_EVENT = "ad_show";
	public static String ENTER_EVENT = "ad_enter";
	public static String POPULARIZE_EVENT = "ad_popularize";
	public static String TITLEAD_EVENT = "ad_titlead";
	public static String ACTIVITY_EVENT = "ad_activity";
	public static String FUNCTION_MEIHUA_EVENT = "ad_function_meihua";
	public static String FUNCTION_MEIHUA_BORDER_EVENT = "ad_function_meihua_border";
	public static String FUNCTION_MEIRONG_EVENT = "ad_function_meirong";
	public static String FUNCTION_PAIZHAO_EVENT = "ad_function_paizhao";
	public static String FUNCTION_PINTU_EVENT = "ad_function_pintu";
	public static String SHARE_QQZONE_EVENT = "ad_share_qqzone";
	public static String SHARE_RENREN_EVENT = "ad_share_renren";
	public static String SHARE_SINA_EVENT = "ad_share_sina";
	public static String SHARE_TENCENT_EVENT = "ad_share_tencent";
	public static String SHARE_SUCCESS_QQZONE_EVENT = "ad_share_success_qqzone";
	public static String SHARE_SUCCESS_RENREN_EVENT = "ad_share_success_renren";
	public static String SHARE_SUCCESS_SINA_EVENT = "ad_share_success_sina";
	public static String SHARE_SUCCESS_TENCENT_EVENT = "ad_share_success_tencent";

	/**
	 * Called from AdReceiveHandler.onSuccess when an ad arrives, with the show event name.
	 */
	public static void reportShow(Context context, Ad ad) {
		String event = SHOW_EVENT;
		String adId = ad.id + "";
	}

	/**
	 * Called from AdWebviewActivity for download and external-link taps; url holds either the
	 * package name or the target URL.
	 */
	public static void reportClick(Context context, Ad ad,String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mtad_id", ad.id + "");
		map.put("url", url);
		String event = POPULARIZE_EVENT;
	}

	public static void reportEnter(Context context, Ad ad) {
		String event = ENTER_EVENT;
		String adId = ad.id + "";
	}

	/**
	 * Called the first time the recommend tab is selected in AdWebviewActivity, with the title-ad
	 * event name.
	 */
	public static void reportPopularize(Context context, Ad ad) {
		String event = TITLEAD_EVENT;
		String adId = ad.id + "";
	}
}
