/*
 * Runs on the adapter's handler to redraw the list and record the redraw time, which
 * updateItemProgress uses to space redraws at least 500 ms apart.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.util.log.Logger;

class RefreshTask implements Runnable {
    final MaterialAdapter adapter;
    RefreshTask(MaterialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
        adapter.lastUpdateTime = System.currentTimeMillis();
        Logger.debug("gwtest", "updateView when:" + adapter.lastUpdateTime);
    }
}
