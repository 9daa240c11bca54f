/*
 * Builds a row of thumbnails from SelectionManager and rebuilds it after every change. addImage
 * toggles an image in the shared selection. Tapping a thumbnail removes it and asks the host to
 * re-bind the grid, while the confirm button hands control to the host. Thumbnails load through an
 * ImageLoader sized to the thumbnail dimension and backed by the host's shared cache.
 */
package com.renvozo.album;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.album.cache.ImageLoader;
import com.renvozo.album.data.ImageItem;
import com.renvozo.facemytest1.R;

/**
 * The strip of images picked in multi-select, with the confirm button. Tapping an image in the
 * strip drops it from the selection.
 */
public class SelectorFragment extends Fragment implements View.OnClickListener {
    private AlbumCallbacks callbacks;
    private ImageLoader imageLoader;
    private LinearLayout strip;
    private int thumbnailSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement AlbumCallbacks; onCreate
        // likewise needs it to be a DirectoryPickListener.
        callbacks = (AlbumCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        // The loader decodes at the same size as the strip cells, so each bitmap matches the
        // layout params set in showSelection.
        imageLoader = new ImageLoader(getActivity(), thumbnailSize);
        imageLoader.setLoadingImage(R.drawable.empty_photo);
        imageLoader.addImageCache(getFragmentManager(),
                ((DirectoryPickListener) getActivity()).getThumbnailCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_selector_bar, container, false);
        strip = (LinearLayout) view.findViewById(R.id.album_selected_strip);
        view.findViewById(R.id.btn_album_confirm).setOnClickListener(this);
        // Fills the strip with any images already selected, for example when the view is
        // recreated.
        showSelection();
        return view;
    }

    /**
     * Picks the image, or drops it when it is already picked.
     */
    public void addImage(ImageItem imageItem) {
        // remove returns true when the image was picked, so a second tap drops it; otherwise add
        // is tried, which does nothing once nine are picked, though the strip is still redrawn.
        if (!SelectionManager.getInstance().remove(imageItem.getUri())) {
            SelectionManager.getInstance().add(imageItem);
        }
        showSelection();
    }

    private void showSelection() {
        // addImage can run before onCreateView has built the strip; the selection still changes,
        // and the strip is drawn when the view is created.
        if (strip == null) {
            return;
        }
        // The strip is rebuilt from scratch each time, so its order always follows the selection's
        // order.
        strip.removeAllViews();
        for (ImageItem item : SelectionManager.getInstance().getSelectedImages()) {
            ImageView thumb = new ImageView(getActivity());
            thumb.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The Uri tag is how onClick knows which image a tapped thumbnail stands for.
            thumb.setTag(item.getUri());
            thumb.setOnClickListener(this);
            strip.addView(thumb);
            imageLoader.loadImage(item.getPath(), thumb);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_album_confirm) {
            callbacks.confirmSelection();
        } else {
            // Any click other than the confirm button comes from a strip thumbnail, whose tag is
            // its Uri.
            SelectionManager.getInstance().remove((Uri) v.getTag());
            showSelection();
            // The grid's check marks are re-bound after the removal, so the deselected image loses
            // its mark there too.
            callbacks.refreshGrid();
        }
    }
}
