/*
 * Notifies the caller of links DeepLinkHandler leaves to it.
 */
package com.renvozo.facemytest1.ad;

public interface LinkCallback {
	public void onSpecialLink(String link);
}
