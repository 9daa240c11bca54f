/*
 * Queried for theme and sticker counts, the current theme index, theme keys and per-theme sticker
 * types. It is told through onThemeChanged when the theme changes.
 */
package com.renvozo.facemytest1.faceselect;

import android.util.SparseIntArray;

/**
 * Must be implemented by the activity hosting ChooseThemeFragment; onAttach rejects any other
 * host.
 */
public interface ThemeInfoInterface {

	public int getItemCount(int position);

	public int getThemeCount();

	public int getCurrentThemeIndex();

	public String getThemeKey(int position);

	public void onThemeChanged(int themeIndex);
	
	public SparseIntArray getStickerTypes(int themeIndex);
}
