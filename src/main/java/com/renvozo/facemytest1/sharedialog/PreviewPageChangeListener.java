/*
 * Keeps the dialog's currentIndex in step with swipes. Each page selection writes the new index
 * and refreshes the navigation buttons, which may also ask the host to load a page; the scroll
 * callbacks only log.
 */
package com.renvozo.facemytest1.sharedialog;

import android.support.v4.view.ViewPager;

import com.renvozo.util.log.LogUtil;

class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {

	final SharePreviewDialog dialog;
	
	PreviewPageChangeListener(SharePreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float offset,
			int offsetPixels) {
		LogUtil.debug(SharePreviewDialog.TAG, "onPageScrolled:" + position + " --offset:" + offset + "ss " + offsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		dialog.currentIndex = position;
		dialog.refreshButtons();
		LogUtil.debug(SharePreviewDialog.TAG, "onPageSelected:" + dialog.currentIndex);
	}

}
