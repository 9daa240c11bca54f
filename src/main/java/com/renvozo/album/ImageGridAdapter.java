/*
 * Binds ImageGridFragment's images into fixed-height thumbnail cells, with a check mark on each
 * image that SelectionManager holds as selected. ColumnCountListener supplies the column count and
 * cell height. setItemHeight rebuilds the shared layout params, passes the new size to the image
 * loader and rebinds all cells.
 */
package com.renvozo.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.album.data.ImageItem;
import com.renvozo.facemytest1.R;

class ImageGridAdapter extends BaseAdapter {
  final ImageGridFragment owner;

  public ImageGridAdapter(ImageGridFragment owner) {
    super();
    this.owner = owner;
  }

  /**
   * Stays 0 until ColumnCountListener has measured the grid.
   */
  private int itemHeight = 0;
  private int columnCount = 0;
  private RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

  public int getColumnCount() {
    return columnCount;
  }

  public void setItemHeight(final int itemHeight) {
    // A call with the unchanged height returns early, so it triggers no rebind.
    if (itemHeight == this.itemHeight) {
      return;
    }

    this.itemHeight = itemHeight;
    itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.itemHeight);
    // The loader is given the cell height as its image size from now on.
    owner.imageLoader.setImageSize(itemHeight);

    notifyDataSetChanged();
  }

  public void setColumnCount(final int columnCount) {
    this.columnCount = columnCount;
  }

  @Override
  public int getCount() {
    return owner.images != null ? owner.images.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return owner.images.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ImageGridHolder holder = null;
    if (view == null) {
      view = owner.layoutInflater.inflate(R.layout.album_grid_item, null);
      holder = new ImageGridHolder(this.owner);

      holder.checkMark = (ImageView) view.findViewById(R.id.album_thumb_checked);
      holder.thumb = (ImageView) view.findViewById(R.id.album_thumb);
      holder.thumb.setLayoutParams(itemLayoutParams);
      holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
      view.setTag(holder);
    } else {
      holder = (ImageGridHolder) view.getTag();
    }


    // Views made before the height was known keep the old params, so each bind moves them to the
    // current ones.
    if (holder.thumb.getLayoutParams().height != itemHeight) {
      holder.thumb.setLayoutParams(itemLayoutParams);
    }

    if (position < owner.images.size()) {
      owner.imageLoader.loadImage(((ImageItem) owner.images.get(position))
          .getPath(), holder.thumb);

      // Selection is looked up by the image's Uri, so the check mark follows the image rather than
      // the cell.
      if (SelectionManager.getInstance().isSelected(((ImageItem) owner.images.get(position)).getUri())) {
        holder.checkMark.setVisibility(View.VISIBLE);
      } else {
        holder.checkMark.setVisibility(View.GONE);
      }
    }

    return view;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
}
