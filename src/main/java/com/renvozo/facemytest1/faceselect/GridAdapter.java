/*
 * Adapts the fragment's pathList to the grid. The list is read on every call, so replacing it and
 * then calling notifyDataSetChanged updates the cells. Recycled cells keep their views in a
 * GridViewHolder. Each bind shows or hides the delete icon by mode and loads the thumbnail through
 * the host.
 */
package com.renvozo.facemytest1.faceselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;

class GridAdapter extends BaseAdapter {
    final CommicPageFragment fragment;
    private Context context;

    public GridAdapter(CommicPageFragment fragment,
           Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragment.pathList == null ? 0 : fragment.pathList.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.pathList == null ? null : fragment.pathList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0. GridItemClickListener works from the position, not the id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        GridViewHolder holder = null;
        if (view == null) {
            view = View.inflate(fragment.getActivity(),
                    R.layout.facephoto_commic_viewpage_griditem, null);
            holder = new GridViewHolder(fragment);
            holder.imageView = (ImageView) view.findViewById(R.id.item_imageview);
            holder.deleteView = (ImageView) view.findViewById(R.id.item_delete);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        if (fragment.mode == 2) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so cells don't shift when the mode changes.
            holder.deleteView.setVisibility(View.INVISIBLE);
        }

        // A new listener per bind carries this position, so load failures mark the right entry in
        // damagedPositions.
        fragment.operateListener.loadImage((String) fragment.pathList.get(position),
                holder.imageView, new ThumbnailLoadListener(this, position));
        
        return view;
    }

}
