/*
 * Drives the page indicator of PhotoPagerFragment by reading and writing that fragment's fields
 * directly. onPageSelected moves startIndex and redraws either the "n/total" label or the dots.
 * onPageScrolled counts settled callbacks on the last page and calls the fragment's
 * pageEndListener once the count passes pageCount. Scroll state changes are ignored.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.renvozo.facemytest1.R;

/**
 * Updates the page indicator on selection and reports the end after repeated settled scroll
 * callbacks on the last page.
 */
class PhotoPagerPageChangeListener implements OnPageChangeListener {

	final PhotoPagerFragment photoFragment;
	private int endScrollCount;

	PhotoPagerPageChangeListener(PhotoPagerFragment photoFragment) {
		this.photoFragment = photoFragment;
		this.endScrollCount = 0;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Counts callbacks showing the last page fully settled; any offset or other page resets
		// the count. With 3 pages, onEndReached fires from the fifth such callback in a row.
		if (position == photoFragment.pageCount - 1) {
			if (positionOffset == 0.0f && positionOffsetPixels == 0) {
				// The check runs before the increment, so the listener first fires on callback
				// pageCount + 2. It then fires again on every further settled callback until the
				// count resets.
				if (endScrollCount > photoFragment.pageCount) {
					// pageEndListener is optional; the count keeps growing without it.
					if (photoFragment.pageEndListener != null) {
						photoFragment.pageEndListener.onEndReached();
					}
				}
				endScrollCount++;
			} else {
				endScrollCount = 0;
			}
		} else {
			endScrollCount = 0;
		}
	}

	@Override
	public void onPageSelected(int position) {

		// Follows showDots: a label above ten pages, dots otherwise. startIndex follows the
		// selection.
		if (photoFragment.pageCount > 10) {
			// When the label or dots have not been built, startIndex is left unchanged as well.
			if (photoFragment.pageLabel != null) {
				photoFragment.startIndex = position;
				photoFragment.pageLabel.setText((photoFragment.startIndex + 1)
						+ "/" + photoFragment.pageCount);
			}
		} else {
			if (photoFragment.dotViews != null) {
				photoFragment.startIndex = position;
				// Each pass re-checks the selected dot and unchecks dot i unless it is the
				// selected one, so afterwards exactly one dot is checked. position must be below
				// dotViews.length.
				for (int i = 0; i < photoFragment.dotViews.length; i++) {
					photoFragment.dotViews[position]
							.setBackgroundResource(R.drawable.guide_dot_check);
					if (position != i) {
						photoFragment.dotViews[i]
								.setBackgroundResource(R.drawable.guide_dot_uncheck);
					}
				}
			}
		}
	}
}
