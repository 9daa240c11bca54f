/*
 * Comic page variant whose items open the share preview dialog. A second transaction id is carried
 * in its arguments.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.DialogFragment;

import com.renvozo.facemytest1.sharedialog.SharePreviewDialog;

import java.util.ArrayList;

/**
 * A page of the "my GIFs" pager: the comic page's grid and edit mode over the saved .gif/.mtg
 * files, whose tap opens the animated share preview.
 */
public class PhotoPageFragment extends CommicPageFragment {

	public static PhotoPageFragment newInstance(int pageIndex, int pageLine, String wxTransaction,
			String awTransaction) {
		PhotoPageFragment fragment = new PhotoPageFragment();
		// Borrows the argument bundle built by CommicPageFragment.newInstance, so both classes
		// read the same keys, then adds awTransaction.
		fragment.setArguments(CommicPageFragment.newInstance(pageIndex, pageLine, wxTransaction).getArguments());
		fragment.getArguments().putString("awTransaction", awTransaction);
		return fragment;
	}

	@Override
	DialogFragment newShareDialog(ArrayList allPaths, int index) {
		return SharePreviewDialog.newInstance(allPaths, index, pageLine * 3, getArguments().getString("wxTransaction"),
				getArguments().getString("awTransaction"));
	}
}
