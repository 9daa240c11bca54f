/*
 * Runs on every global layout, but the fragment's spacingApplied flag limits the work to the first
 * pass.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.ViewTreeObserver;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.FaceFactoryApplication;

/**
 * Spreads the grid rows evenly over the grid height on the first layout pass.
 */
class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CommicPageFragment fragment;

    GridLayoutListener(CommicPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (!fragment.spacingApplied) {
            fragment.spacingApplied = true;
            fragment.refreshLayout();
            final int actualHeight = fragment.gridView.getHeight()
                    - fragment.gridView.getPaddingTop()
                    - fragment.gridView.getPaddingBottom();
            float itemHeight = FaceFactoryApplication.getInstance()
                    .getResources().getDimension(R.dimen.commic_thumbnail_height);
            // Example: usable height 900 px, item height 250 px and 3 rows give (900 - 750) / 3 =
            // 50 px. Fractions are truncated by the cast.
            int vSpacing = (int) ((actualHeight - fragment.pageLine * itemHeight) / fragment.pageLine);
            fragment.gridView.setVerticalSpacing(vSpacing);
        }
    }
}
