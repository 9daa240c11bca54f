/*
 * Forwards a tap on the material-centre header to ThemeListFragment.openMaterialsCenter and keeps
 * no state of its own.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.View;

/**
 * The material-centre header of the theme list.
 */
class StoreCenterClickListener implements View.OnClickListener {

	final ThemeListFragment fragment;

	StoreCenterClickListener(ThemeListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.openMaterialsCenter();
	}
}
