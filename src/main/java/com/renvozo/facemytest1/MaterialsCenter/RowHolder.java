/*
 * Stored as a row view's tag so getView can reuse that row's three cell holders; downloaded rows
 * use only the first.
 */
package com.renvozo.facemytest1.MaterialsCenter;

class RowHolder {
    final MaterialAdapter adapter;
    RowHolder(MaterialAdapter adapter) {
        this.adapter = adapter;
        items = new GridItemHolder[3]; // row layout has three grid items
    }

    public GridItemHolder[] items;
}
