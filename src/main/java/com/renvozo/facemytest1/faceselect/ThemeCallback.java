/*
 * Lets ThemeListFragment ask its host about third-party requests and report the theme index the
 * user picked.
 */
package com.renvozo.facemytest1.faceselect;

/**
 * Host of ThemeListFragment.
 */
public interface ThemeCallback {

	/**
	 * True for a third app's request: every sticker is free and the locked theme is left out.
	 */
	boolean hasTransaction();

	void onThemeSelected(int themeIndex);
}
