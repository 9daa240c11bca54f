/*
 * Serves the fragment's pre-inflated pages to the ViewPager, with the count taken from pageCount
 * so ad mode shows only firstPage.
 */
package com.renvozo.facemytest1.sharedialog;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.util.log.LogUtil;

class SharePagerAdapter extends PagerAdapter {
	final ShareDialogFragment fragment;
	public SharePagerAdapter(ShareDialogFragment shareFragment) {
		this.fragment = shareFragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtil.d(ShareDialogFragment.TAG, "destroyItem:" + position);
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return fragment.pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtil.d(ShareDialogFragment.TAG, "instantiateItem:" + position);
		View page = null;
		// Positions other than 0 and 1 give a null page.
		if (position == 0) {
			page = fragment.firstPage;
		} else if (position == 1) {
			page = fragment.secondPage;
		}
		// The view itself is the page key, matched by identity in isViewFromObject; destroyItem
		// removes it so it can be added again later.
		container.addView(page);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
