package com.renvozo.facemytest1.widget;

import android.view.View;

/**
 * Told when an item row of a HorizontalAdapterView is tapped.
 */
public interface HorizontalItemClickListener {

	/**
	 * @param position list position, header views counted
	 */
	void onItemClick(HorizontalAdapterView parent, View view, int position, long id);
}
