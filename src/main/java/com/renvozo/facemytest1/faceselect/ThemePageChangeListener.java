/*
 * Keeps ChooseThemeFragment's position fields in step with the pager; only onPageSelected does any
 * work. Each selection splits the global position into theme and page, notifies the host when the
 * theme changes, remembers the page under the theme key and redraws the dots.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;

import com.renvozo.util.log.LogUtil;

class ThemePageChangeListener implements OnPageChangeListener {

	final ChooseThemeFragment themeFragment;

	ThemePageChangeListener(ChooseThemeFragment themeFragment) {
		this.themeFragment = themeFragment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		LogUtil.debug(ChooseThemeFragment.TAG, "onPageSelected:" + position);
		themeFragment.curPageIndex = position;
		int[] rst = themeFragment.splitPageIndex(position);

		int themeIndex = rst[0];
		// The host is notified only on a real theme change, before themeIndex is updated.
		if (themeIndex != themeFragment.themeIndex) {
			themeFragment.notifyThemeChanged(themeIndex);
			themeFragment.themeIndex = themeIndex;
		}
		themeFragment.themePageIndex = rst[1];

		if (themeFragment.themePageArray != null) {
			themeFragment.pageCount = themeFragment.themePageArray[themeFragment.themeIndex];
		} else {
			LogUtil.error(ChooseThemeFragment.TAG, "mThemePageArray is null");
		}
		// A page past the first in a theme means the user has already flipped, so the tip is
		// dismissed.
		if (themeFragment.themePageIndex > 0) {
			themeFragment.hideTips();
		}

		String themeKey = themeFragment.themeInfo == null ? null : themeFragment.themeInfo
				.getThemeKey(themeFragment.themeIndex);
		if (themeFragment.themeInfo != null && !TextUtils.isEmpty(themeKey)) {
			// reloadThemePager reads this entry back to restore the page; an empty or missing key
			// is not stored.
			themeFragment.themePageMap.put(themeKey, themeFragment.themePageIndex);
		}

		themeFragment.updateDots(null);
	}
}
