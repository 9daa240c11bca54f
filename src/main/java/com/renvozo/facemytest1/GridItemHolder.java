/*
 * Plain holder of a grid cell's picture view, check-mark view and owning activity, with no
 * behaviour of its own.
 */
package com.renvozo.facemytest1;

import android.widget.ImageView;

/**
 * Views of one cell of the history-head grid, kept as the cell's tag.
 */
class GridItemHolder {

	ImageView imageView;
	ImageView checkView;
	final HistoryHeadActivity activity;

	GridItemHolder(HistoryHeadActivity activity) {
		this.activity = activity;
	}
}
