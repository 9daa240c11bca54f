/*
 * Supplies the theme rows from ThemeListFragment.themes. It inflates theme_list_item only for rows
 * that are not recycled and keeps their views in a ThemeViewHolder tag. Binding is left to the
 * fragment: the locked last row goes to bindLockedTheme, and every other row goes to updateItem
 * with its list position and whether it is the selected themeIndex.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.facemytest1.R;

/**
 * The theme rows of ThemeListFragment. Adapter positions are theme indexes; the list positions
 * that ThemeListFragment works with count the header too.
 */
class ThemeAdapter extends BaseAdapter {

	final ThemeListFragment fragment;

	ThemeAdapter(ThemeListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// A null themes list counts as no rows, so getItem and getView are never reached before
		// the themes are loaded.
		return fragment.themes == null ? 0 : fragment.themes.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ThemeViewHolder holder;
		// A recycled row already carries its holder as tag, so findViewById runs only when a row
		// is inflated.
		if (row == null) {
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_item, parent, false);
			holder = new ThemeViewHolder();
			holder.thumbView = (ImageView) row.findViewById(R.id.theme_item_thumb);
			holder.titleText = (TextView) row.findViewById(R.id.theme_item_title);
			holder.selectedMark = (ImageView) row.findViewById(R.id.theme_item_mark);
			row.setTag(holder);
		} else {
			holder = (ThemeViewHolder) row.getTag();
		}
		holder.titleText.setText(((ThemeInfo) getItem(position)).name);
		// The last built-in theme stays locked until unlocked (see ThemeListFragment.onItemClick).
		if (fragment.isLocked && !fragment.isUnlocked && position == getCount() - 1) {
			fragment.bindLockedTheme(holder);
		} else {
			// updateItem works in list positions, which count the header, so the adapter position
			// is converted first.
			fragment.updateItem(holder, fragment.toListPosition(position), position == fragment.themeIndex, false,
					false);
		}
		return row;
	}
}
