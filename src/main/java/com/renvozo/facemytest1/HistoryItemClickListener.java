/*
 * Routes taps on the history grid. Taps on the trailing padding cells are ignored. For real items,
 * mode 2 toggles the selection and any other mode opens the item.
 */
package com.renvozo.facemytest1;

import android.view.View;
import android.widget.AdapterView;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final HistoryHeadActivity activity;

    HistoryItemClickListener(HistoryHeadActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < activity.historyPaths.size()) {
            if (activity.mode == 2) {
                activity.toggleSelection(position);
            } else {
                activity.openHistoryItem(position);
            }

        }
    }
}
