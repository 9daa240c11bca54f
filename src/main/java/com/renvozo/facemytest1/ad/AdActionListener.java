/*
 * Callbacks for an ad's download tap and its external-link navigation.
 */
package com.renvozo.facemytest1.ad;

import com.renvozo.ad.iconad.Ad;

public interface AdActionListener {
	public void onDownloadClick(Ad ad,String packageName);
	public void onGotoExternal(Ad ad,String url);
}
