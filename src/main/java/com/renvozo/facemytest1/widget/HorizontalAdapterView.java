/*
 * Keeps the list position of its first child and the item click listener; subclasses set
 * firstPosition as they attach rows, and the visible-position getters read it.
 */
package com.renvozo.facemytest1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the horizontal list: its children are the rows on screen, from list position
 * firstPosition on, and it reports taps on item rows to its HorizontalItemClickListener.
 */
public abstract class HorizontalAdapterView extends ViewGroup {

	int firstPosition = 0;
	private HorizontalItemClickListener itemClickListener;

	public HorizontalAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(HorizontalItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * With no listener it returns false and plays no click sound.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (itemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		itemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public int getLastVisiblePosition() {
		// For example, a first position of 3 with four children gives 6; with no children it gives
		// firstPosition minus 1.
		return firstPosition + getChildCount() - 1;
	}
}
