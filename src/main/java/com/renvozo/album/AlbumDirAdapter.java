/*
 * Binds AlbumListFragment's albums into list rows showing a cover thumbnail, the album name, its
 * image count and its folder path. It reads the fragment's albums, layoutInflater and imageLoader
 * fields directly. Each row's views are cached in an AlbumDirHolder stored as the view tag. Folder
 * path and last-modified time are filled in from the cover file on first bind, and reloadData
 * compares against them later.
 */
package com.renvozo.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.album.data.AlbumBucket;
import com.renvozo.facemytest1.R;

import java.io.File;

/**
 * 显示相册集合数据适配器类
 * 说明:每项显示封面+相册名称+文件夹路径+图片数量
 */
class AlbumDirAdapter extends BaseAdapter {
    final AlbumListFragment fragment;

    AlbumDirAdapter(AlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // albums is replaced by the query result and can be null, which this reports as zero rows.
        return fragment.albums != null ? fragment.albums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fragment.albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its ID.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AlbumDirHolder holder = null;

        // A row is inflated only when no recycled view is passed in; a recycled view brings back
        // its holder through the tag.
        if (view == null) {
            view =
                    fragment.layoutInflater.inflate(R.layout.album_list_item,
                            null);

            holder = new AlbumDirHolder(fragment);
            holder.thumb = (ImageView) view.findViewById(R.id.album_dir_thumb);
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.name = (TextView) view.findViewById(R.id.album_dir_name);
            holder.count =
                    (TextView) view.findViewById(R.id.album_dir_item_num);
            holder.path = (TextView) view.findViewById(R.id.album_dir_path);

            view.setTag(holder);
        } else {
            holder = (AlbumDirHolder) view.getTag();
        }

        holder.name.setText(((AlbumBucket) fragment.albums.get(position)).getName());
        // The image count is put into the album_dir_item_num format string.
        holder.count.setText(String.format(fragment.getString(R.string.album_dir_item_num),
                ((AlbumBucket) fragment.albums.get(position)).getImageCount()));

        // On first bind the folder path is taken from the cover file's parent, e.g. cover
        // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera", and the cover file's
        // modification time is stored.
        if (((AlbumBucket) fragment.albums.get(position)).getDirPath() == null) {

            File file =
                    new File(((AlbumBucket) fragment.albums.get(position)).getCoverPath());

            ((AlbumBucket) fragment.albums.get(position)).setDirPath(file.getParent());
            ((AlbumBucket) fragment.albums.get(position)).setLastModified(file.lastModified());
        }

        holder.path.setText(((AlbumBucket) fragment.albums.get(position)).getDirPath());
        // The cover is loaded by imageLoader, which shows its loading image until the thumbnail is
        // ready.
        fragment.imageLoader.loadImage(((AlbumBucket) fragment.albums.get(position)).getCoverPath(),
                holder.thumb);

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
