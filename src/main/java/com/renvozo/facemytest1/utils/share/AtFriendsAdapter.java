/*
 * Feeds a list with one row more than activity.friendNames. Row 0 shows "@" followed by
 * activity.responseKey, and row n shows friendNames[n - 1]. Each row is inflated from
 * share_at_listview as a TextView, at full width and 50 dp tall.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.DpConverter;

import java.lang.ref.WeakReference;

class AtFriendsAdapter extends BaseAdapter {

    final AtFriendsActivity activity;
    /**
     * The context is held weakly, so the adapter does not keep it alive; getView inflates through
     * whatever it still returns.
     */
    private WeakReference contextRef;

    AtFriendsAdapter(AtFriendsActivity activity, Context context) {
        this.activity = activity;
        contextRef = new WeakReference(context);
    }

    @Override
    public int getCount() {
        // The extra slot is the leading @ row, so 3 names give 4 rows.
        return activity.friendNames.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself: 0 is the @ row and any other p stands for friendNames[p
        // - 1].
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate((Context) contextRef.get(), R.layout.share_at_listview, null);

        if (position == 0) {
            ((TextView) view).setText("@" + activity.responseKey);
        } else {
            ((TextView) view).setText(activity.friendNames[position - 1]);
        }

        AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DpConverter.dpToPx(50));
        view.setLayoutParams(layoutParam);

        return view;

    }
}
