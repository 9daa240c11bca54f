/*
 * Keeps one folder row's views, a thumbnail and three texts, together with the AlbumListFragment
 * that owns the row.
 */
package com.renvozo.album;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumDirHolder {
    ImageView thumb;
    TextView name;
    TextView count;
    TextView path;
    final AlbumListFragment fragment;

    AlbumDirHolder(AlbumListFragment fragment) {
        this.fragment = fragment;
    }
}
