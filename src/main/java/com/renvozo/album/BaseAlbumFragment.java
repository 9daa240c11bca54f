/*
 * Shared base for the two album fragments. In onCreate it keeps the layout inflater and reads the
 * thumbnail size and spacing in pixels from dimension resources. It calls the subclass's
 * reloadData on each resume that follows a pause.
 */
package com.renvozo.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.renvozo.facemytest1.R;

public abstract class BaseAlbumFragment extends Fragment {
  protected LayoutInflater layoutInflater;
  protected int thumbnailSize;
  protected int thumbnailSpacing;
  /**
   * Stays false until the first pause, so the first resume does not call reloadData.
   */
  private boolean paused = false;

  protected abstract void reloadData();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    layoutInflater = getLayoutInflater(savedInstanceState);
    thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (paused) {
      paused = false;
      reloadData();
    }
  }
}
