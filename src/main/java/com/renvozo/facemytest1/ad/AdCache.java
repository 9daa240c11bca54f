/*
 * Keeps the current ad in a static field and mirrors it to a serialized file; clearAd empties both
 * cached fields and deletes that file.
 */
package com.renvozo.facemytest1.ad;

import android.os.Environment;

import com.renvozo.ad.iconad.Ad;
import com.renvozo.ad.iconad.Ad.ShareText;

public class AdCache {
	static Ad cachedAd;
	static ShareText cachedShareText;
	static String savePath = Environment.getExternalStorageDirectory()
			+ "/MTXX/.temp/savedAdInfo.seri";
	static String spName = "ad_sp_name";

	public static void saveAd(Ad ad) {
		cachedAd = ad;
		AdUtils.saveObject(ad, savePath);
	}

	public static void clearAd() {
		cachedAd = null;
		cachedShareText = null;
		AdUtils.deleteFile(savePath);
	}
}
