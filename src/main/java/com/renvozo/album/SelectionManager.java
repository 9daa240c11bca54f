/*
 * Process-wide singleton holding an ordered list of picked ImageItems, keyed by Uri so each image
 * appears once. Every method synchronizes on the one instance, so the grid, the strip and the
 * activity can call it from any thread. getSelectedImages hands out a copy, which callers can
 * iterate without holding the lock.
 */
package com.renvozo.album;

import android.net.Uri;

import com.renvozo.album.data.ImageItem;

import java.util.ArrayList;

/**
 * The images picked in multi-select, shared by the grid, the selector strip and the activity.
 * At most nine can be picked.
 */
public class SelectionManager {
    private static final int MAX_SELECTED = 9;
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking of its
     * own.
     */
    private static final SelectionManager instance = new SelectionManager();

    private final ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static SelectionManager getInstance() {
        return instance;
    }

    public synchronized boolean canSelectMore() {
        return selectedImages.size() < MAX_SELECTED;
    }

    /**
     * Adds the image unless it is already picked or the limit is reached.
     */
    public synchronized boolean add(ImageItem imageItem) {
        // The duplicate check comes first, so re-adding a picked image returns false even below
        // the limit; with 9 picked, every add returns false.
        if (isSelected(imageItem.getUri()) || !canSelectMore()) {
            return false;
        }
        return selectedImages.add(imageItem);
    }

    public synchronized boolean remove(Uri uri) {
        // Linear scan by Uri equality that removes the first match only, which is the only one
        // since add rejects duplicates.
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getUri().equals(uri)) {
                selectedImages.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isSelected(Uri uri) {
        for (ImageItem item : selectedImages) {
            if (item.getUri().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getSelectedCount() {
        return selectedImages.size();
    }

    /**
     * Returns a new list, so callers such as showSelection can iterate while other threads change
     * the selection.
     */
    public synchronized ArrayList<ImageItem> getSelectedImages() {
        return new ArrayList<ImageItem>(selectedImages);
    }

    public synchronized void clear() {
        selectedImages.clear();
    }
}
