/*
 * Keeps the fragment's damagedPositions in step with thumbnail loads for one grid position. A
 * failure adds the position and a later success removes it, and showShareDialog refuses positions
 * on that list.
 */
package com.renvozo.facemytest1.faceselect;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renvozo.util.bitmapfun.loader.ImageLoadListener;
import com.renvozo.util.log.LogUtil;

class ThumbnailLoadListener implements ImageLoadListener {

    final GridAdapter adapter;
    final int position;
     
    ThumbnailLoadListener(GridAdapter adapter,int position){
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onLoading(boolean b) {
    }

    @Override
    public void onLoadCompleted(ImageView imageView, Drawable drawable) {
        LogUtil.debug(CommicPageFragment.TAG,"loadImageCompleted:"+position);
        
        if(adapter.fragment.damagedPositions != null){
            if (adapter.fragment.damagedPositions.contains(position)) {
                // The cast to Integer selects remove(Object), so the value is removed rather than
                // the element at that index.
                adapter.fragment.damagedPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void onLoadFailed() {
        adapter.fragment.damagedPositions.add(position);
    }
}
