/*
 * Keeps CommicShareDialog in step with swipes: each selected page writes its position into the
 * dialog's currentIndex field and reruns updateButtons, while scroll callbacks are ignored.
 */
package com.renvozo.facemytest1.sharedialog;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final CommicShareDialog dialog;

	PageChangeListener(CommicShareDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onPageSelected(int position) {
		dialog.currentIndex = position;
		dialog.updateButtons();
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

}
