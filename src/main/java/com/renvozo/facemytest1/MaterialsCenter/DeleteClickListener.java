/*
 * Handles taps on a downloaded row's delete button. It first applies the adapter's shared
 * rapid-click guard, then reads the row position from the button tag set in getView. That row's
 * single material is handed to the listener's onDeleteClick.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final MaterialAdapter adapter;

    DeleteClickListener(MaterialAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        if (adapter.isRapidClick()) return;

        if (adapter.listener == null) {
            return;
        }
        int position = (Integer) v.getTag();
        if (adapter.items == null || position < 0) {
            return;
        }

        BoundedMaterialList boundedMaterialList = (BoundedMaterialList) adapter.items.get(position);
        if (boundedMaterialList == null || boundedMaterialList.items == null) {
            return;
        }

        // Downloaded rows hold one material, so index 0 is the only entry to act on.
        MaterialInfo item = (MaterialInfo) boundedMaterialList.items.get(0);
        if (item != null) {
            adapter.listener.onDeleteClick(item);
        }
    }
};
