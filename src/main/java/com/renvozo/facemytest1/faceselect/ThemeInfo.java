/*
 * A plain holder filled field by field by ThemeListFragment. It keeps a reference to that fragment
 * and does no work of its own.
 */
package com.renvozo.facemytest1.faceselect;

import java.util.ArrayList;

/**
 * One theme as read from its sticker_a.plist by ThemeListFragment.
 */
class ThemeInfo {

	final ThemeListFragment fragment;
	String id;
	String name;
	String normalImage;
	String selectedImage;
	String dirPath;
	/** GifItem per sticker, in plist order. */
	ArrayList stickers;

	ThemeInfo(ThemeListFragment fragment) {
		this.fragment = fragment;
	}
}
