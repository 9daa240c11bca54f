/*
 * Runs PhotoPagerFragment's one-time pager setup from a global layout callback, because the grid
 * depends on the pager's measured size. It writes the fragment's layoutReady flag, pagerAdapter
 * and paging state directly.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.renvozo.util.log.LogUtil;

/**
 * Sets up the photo pager on the first global layout, once the pager height is known. layoutReady
 * makes later layouts do nothing.
 */
class PhotoPagerLayoutListener implements OnGlobalLayoutListener {

	final PhotoPagerFragment photoFragment;

	PhotoPagerLayoutListener(PhotoPagerFragment photoFragment) {
		this.photoFragment = photoFragment;
	}

	@Override
	public void onGlobalLayout() {

		if (!photoFragment.layoutReady) {
			// Set before the work, so layouts triggered by the setup itself return at once instead
			// of repeating it.
			photoFragment.layoutReady = true;
			// Order matters: the grid is needed by the page count, and the page count by the dots
			// and the adapter's getCount.
			photoFragment.computePageGrid();
			LogUtil.debug(PhotoPagerFragment.TAG, "mPageWidth:"
					+ photoFragment.viewPager.getWidth() + " mPageHeight:"
					+ photoFragment.viewPager.getHeight());
			LogUtil.debug(PhotoPagerFragment.TAG, "column:"
					+ photoFragment.columns + " mNumLine:"
					+ photoFragment.rows);

			photoFragment.updatePageCount();

			photoFragment.showDots();

			photoFragment.pagerAdapter = new CommicPagerAdapter(
					photoFragment, photoFragment.getFragmentManager());
			// An exception from setAdapter is only logged; the listener and start page are still
			// applied.
			try {
				photoFragment.viewPager.setAdapter(photoFragment.pagerAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			photoFragment.viewPager.setOnPageChangeListener(photoFragment.pageListener);
			LogUtil.debug(PhotoPagerFragment.TAG,
					"setCurrentItem" + photoFragment.startIndex);
			// Runs after pageListener is set, so a move to a non-zero start page reaches the
			// listener.
			photoFragment.viewPager.setCurrentItem(photoFragment.startIndex);
		}
	}
}
