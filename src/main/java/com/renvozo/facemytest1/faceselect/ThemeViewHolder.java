package com.renvozo.facemytest1.faceselect;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one theme row, kept as the row's tag.
 */
class ThemeViewHolder {

	ImageView thumbView;
	TextView titleText;
	/** The mark of the selected theme. */
	ImageView selectedMark;
}
