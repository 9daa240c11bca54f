/*
 * Sizes the image grid once its width is known. On each global layout, while the adapter's column
 * count is still 0, it divides the width by thumbnail size plus spacing, e.g. width 720, size 100,
 * spacing 4 gives 720 / 104 = 6 columns. The cell height is then 720 / 6 = 120 minus the 4
 * spacing, which is 116.
 */
package com.renvozo.album;

import android.view.ViewTreeObserver;
import android.widget.GridView;

class ColumnCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final ImageGridFragment owner;
  final GridView gridView;

  ColumnCountListener(ImageGridFragment owner, GridView gvImageGrid) {
    this.owner = owner;
    this.gridView = gvImageGrid;
  }

  @Override
  public void onGlobalLayout() {
    if (owner.adapter.getColumnCount() == 0) {
      final int columnCount =
          (int) Math.floor(gridView.getWidth() / (owner.thumbnailSize
              + owner.thumbnailSpacing));

      // A width of 0 before layout, or one narrower than a single cell, gives 0 columns; nothing
      // is set, so the next layout pass tries again.
      if (columnCount > 0) {
        final int itemHeight = gridView.getWidth() / columnCount;
        owner.adapter.setColumnCount(columnCount);
        owner.adapter.setItemHeight(itemHeight - owner.thumbnailSpacing);
      }
    }
  }
}
