/*
 * Handles taps on a grid cell picture. The tag is a Point whose x is the adapter row and y the
 * cell within that row, as set in getView. After bounds checks, the matching material goes to the
 * listener's onItemClick.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.graphics.Point;
import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final MaterialAdapter adapter;
    ItemClickListener(MaterialAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // Shares one timestamp with the delete listener, so a tap on either within 600 ms of the
        // last tap on any cell is dropped.
        if (adapter.isRapidClick()) return;

        if (adapter.listener == null) {
            return;
        }
        Point point = (Point) v.getTag();
        if (adapter.items == null
                || point == null
                || point.x < 0
                || point.x >= adapter.items.size()) {
            return;
        }
        BoundedMaterialList boundedMaterialList = (BoundedMaterialList) adapter.items.get(point.x);
        if (boundedMaterialList == null
                || point.y < 0
                || point.y > boundedMaterialList.maxSize) {
            return;
        }
        MaterialInfo item = (MaterialInfo) boundedMaterialList.items.get(point.y);
        if (item != null) {
            adapter.listener.onItemClick(item);
        }
    }
};
