/*
 * State pager adapter for the comic pages of PhotoPagerFragment. Each page gets the parent's row
 * count and transaction id, and the map lets the parent reach live pages.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * Builds a new page fragment for each position and records it in childFragments, so the parent can
 * pause, resume or reload it.
 */
class CommicPagerAdapter extends FragmentStatePagerAdapter {

	final PhotoPagerFragment photoFragment;

	public CommicPagerAdapter(PhotoPagerFragment photoFragment,
			FragmentManager fm) {
		// Pages live in the parent fragment's child fragment manager.
		super(photoFragment.getChildFragmentManager());
		this.photoFragment = photoFragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Follows pageCount, so updatePageCount must run before the pager asks for the count.
		return photoFragment.pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		CommicPageFragment fragment = CommicPageFragment.newInstance(position, photoFragment.rows,
				photoFragment.transactionId);

		// A position that is built again replaces its earlier entry, so the map holds the latest
		// fragment for each position. Destroyed pages are not removed from it.
		photoFragment.childFragments.put(position, fragment);
		return fragment;
	}

}
