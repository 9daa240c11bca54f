/*
 * Hands its view to ThemeListFragment.showItemIfCurrent when the animation ends, and that method
 * decides whether the view still shows the current row. Start and repeat events are ignored.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the selected row's mark once the arrow has slid to it.
 */
class ThemeAnimationListener implements Animation.AnimationListener {

	final ThemeListFragment fragment;
	final View view;

	ThemeAnimationListener(ThemeListFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.showItemIfCurrent(view);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
