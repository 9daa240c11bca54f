/*
 * Backs the history grid with data read from HistoryHeadActivity on each call: the paths, the mode
 * and the selected positions. Real items come first, followed by four blank padding cells. Each
 * real cell loads its thumbnail through the activity's image fetcher and, in mode 2, shows a check
 * mark if selected.
 */
package com.renvozo.facemytest1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class HistoryGridAdapter extends BaseAdapter {
    final HistoryHeadActivity activity;
    private Context context;

    public HistoryGridAdapter(HistoryHeadActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    public int getCount() {
        // Example: 5 paths give 9 cells, where positions 0 to 4 show images and 5 to 8 are
        // padding. A null list gives 0 cells.
        return activity.historyPaths == null ? 0 : activity.historyPaths.size() + 4;
    }

    public Object getItem(int position) {
        return activity.historyPaths == null ? null : activity.historyPaths.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is supplied. Its two image views are
        // cached in a GridItemHolder tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.history_head_griditem, null);
            GridItemHolder holder = new GridItemHolder(activity);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_imageview);
            holder.checkView = (ImageView) convertView.findViewById(R.id.item_check);
            convertView.setTag(holder);
        }
        GridItemHolder holder = (GridItemHolder) convertView.getTag();
        if (position < activity.historyPaths.size()) {
            // Reset to visible because a recycled view may have been a hidden padding cell.
            convertView.setVisibility(View.VISIBLE);
            // The check state is set on every bind, so a reused cell does not keep an earlier
            // selection.
            if (activity.mode == 2 && activity.selectedPositions.contains(position)) {
                activity.setChecked(holder, true);
            } else {
                activity.setChecked(holder, false);
            }
            activity.imageFetcher.loadImage(activity.historyPaths.get(position), holder.imageView, null);

        } else {
            // 末尾补齐的空位不显示
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
