/*
 * Keeps the dot indicator and the flip tip in step with the pager. Reaching page 1 stores
 * NEED_SHOW_FLIP as false, so later dialogs skip the tip, and hides it now.
 */
package com.renvozo.facemytest1.sharedialog;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;

class SharePageListener implements ViewPager.OnPageChangeListener {
	final ShareDialogFragment fragment;
	
	SharePageListener(ShareDialogFragment shareFragment) {
		this.fragment = shareFragment;
	}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int page) {
		LogUtil.d(ShareDialogFragment.TAG, "onPageSelected:" + page);
		if (page == 1) {
			PrefsUtils.putBoolean("NEED_SHOW_FLIP", false);
			fragment.tipsView.setVisibility(View.GONE);
		}

		if (fragment.dotViews != null) {
			int i;
			// Example with two dots and page 1: each pass marks dot 1 checked, and the pass for
			// dot 0 marks it unchecked.
			for (i = 0; i != fragment.dotViews.length; ++i) {
				fragment.dotViews[page].setBackgroundResource(R.drawable.guide_dot_check);
				if (page != i) {
					fragment.dotViews[i].setBackgroundResource(R.drawable.guide_dot_uncheck);
				}
			}
		}
	}
}
