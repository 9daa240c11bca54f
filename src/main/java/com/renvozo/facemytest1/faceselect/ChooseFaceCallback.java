/*
 * Services the sticker pages need from their activity: page contents, a way to pause the shared
 * animation clock, and the download callback.
 */
package com.renvozo.facemytest1.faceselect;

import com.renvozo.facemytest1.MessengerCallback;

import java.util.ArrayList;

/**
 * Must be implemented by the activity hosting the sticker pages (ThemePageFragment, AdFragment).
 */
public interface ChooseFaceCallback {

	/**
	 * The sticker files of one page of a theme, at most four.
	 */
	ArrayList getPagePaths(int themeIndex, int pageIndex);

	/**
	 * Stops the chooser's animation clock before a page opens a dialog.
	 */
	void stopGifClockOnEvent();

	MessengerCallback getDownloadCallback();
}
