package com.renvozo.facemytest1.faceselect;

import com.renvozo.facemytest1.widget.HorizontalListView;

/**
 * Keeps the centre of the selected row, where the next arrow slide starts, while the list
 * scrolls.
 */
class ThemeScrollListener implements HorizontalListView.OnScrollListener {

	final ThemeListFragment fragment;

	ThemeScrollListener(ThemeListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		fragment.updateItem(null, fragment.toListPosition(fragment.themeIndex), false, false, false);
	}
}
