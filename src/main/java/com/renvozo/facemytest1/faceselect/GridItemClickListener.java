/*
 * Routes grid taps by the fragment's mode: in mode 2 the tapped image is deleted, otherwise the
 * share dialog opens for it.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final CommicPageFragment fragment;

    GridItemClickListener(CommicPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {

        if (fragment.mode == 2) { // 编辑模式删除照片
            fragment.removeImage(position);
        } else {
            fragment.showShareDialog(position);
        }
    }
}
