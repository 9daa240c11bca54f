/*
 * Feeds ChooseThemeFragment's pager one ThemePageFragment per global position, with its size taken
 * from totalPageCount. getItem reuses a page cached in pageFragments or builds one from
 * splitPageIndex, the page's lock types and fromType, then caches it. destroyItem drops the cache
 * entry, so a page that scrolls back in is built again.
 */
package com.renvozo.facemytest1.faceselect;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

class ThemePagerAdapter extends FragmentStatePagerAdapter {

	final ChooseThemeFragment themeFragment;

	public ThemePagerAdapter(ChooseThemeFragment themeFragment,
			FragmentManager fm) {
		super(fm);
		this.themeFragment = themeFragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Keeps pageFragments limited to pages the adapter still holds.
		themeFragment.pageFragments.remove(position);
	}

	@Override
	public int getCount() {
		return themeFragment.totalPageCount;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// A cached page keeps the lock types it was built with until updateAllPages sets new ones.
		if (themeFragment.pageFragments.get(position) != null) {
			fragment = (Fragment) themeFragment.pageFragments.get(position);
		} else {
			int[] index = themeFragment.splitPageIndex(position);
			int[] lockTypes = themeFragment.getPageLockTypes(index[0], index[1]);
			fragment = ThemePageFragment.newInstance(index[1], index[0], themeFragment.fromType, lockTypes);

			themeFragment.pageFragments.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}
}
