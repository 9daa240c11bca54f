/*
 * Loads the device's album buckets from MediaStoreQuery on a background thread and lists them
 * through AlbumDirAdapter. Work runs through message codes on handler: onCreate and notifyUpdated
 * post 1, and loadAlbums posts 2 after a successful query or 0 when the query returns null.
 * Tapping a row passes that bucket's id, name and folder path to the activity's showImageGrid.
 * When the fragment resumes after a pause, reloadData compares folder timestamps to decide whether
 * to load again. Flinging the list pauses thumbnail loading.
 */
package com.renvozo.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvozo.album.cache.ImageLoader;
import com.renvozo.album.data.AlbumBucket;
import com.renvozo.album.data.MediaStoreQuery;
import com.renvozo.facemytest1.R;
import com.renvozo.util.app.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示相册列表类
 */
public class AlbumListFragment extends BaseAlbumFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    /**
     * 显示相册数据适配器
     */
    AlbumDirAdapter adapter;
    /**
     * 加载图片类
     */
    ImageLoader imageLoader;
    /**
     * 加载进度
     */
    ProgressDialog progressDialog;
    /**
     * 相册对象LIEST
     */
    List albums;
    /**
     * 相册返回接口
     */
    private DirectoryPickListener listener;
    /**
     * 锁对象
     */
    final Object lock = new Object();

    /**
     * Receives the 0, 1 and 2 codes posted by loadAlbums, notifyUpdated and onCreate.
     */
    private Handler handler = new AlbumListHandler(AlbumListFragment.this);

    Runnable loadTask = new AlbumLoadTask(this);

    /**
     * 异步加载本地相册类
     */
    final void loadAlbums() {

        // Runs under lock and queries only while albums is empty, so a run that finds a filled
        // list changes nothing and posts no message.
        synchronized (lock) {
            if (albums.isEmpty()) {
                albums = MediaStoreQuery.queryAlbums(BaseApplication.getInstance());
                // The query result replaces the list entirely; null posts 0 and any list posts 2.
                if (albums == null) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }

                // 唤醒所有在lock对象上等待的线程
                lock.notifyAll();
            }
        }
    }

    @Override
    protected void reloadData() {
        // Exceptions are printed and swallowed, so a bad path only skips this refresh check.
        try {
            if (albums != null && albums.size() > 0) {
                boolean modified = false;

                for (int i = 0, c = albums.size(); i < c; i++) {
                    // Albums that have not been bound yet get their folder path from the cover
                    // file here, the same way the adapter does.
                    if (((AlbumBucket) albums.get(i)).getDirPath() == null) {
                        ((AlbumBucket) albums.get(i)).setDirPath(
                                new File(((AlbumBucket) albums.get(i)).getCoverPath())
                                        .getParent());
                    }

                    File file = new File(((AlbumBucket) albums.get(i)).getDirPath());
                    // The OR keeps modified true once any album differs, and every stored
                    // timestamp is still updated, so one change causes exactly one reload.
                    modified |= ((AlbumBucket) albums.get(i)).getLastModified() != file
                            .lastModified();

                    ((AlbumBucket) albums.get(i)).setLastModified(file.lastModified());
                }

                if (modified) {
                    notifyUpdated();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyUpdated() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement DirectoryPickListener, which supplies both the
            // thumbnail cache and the showImageGrid callback.
            listener = (DirectoryPickListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "onAttach Activity must implement OnBukcetItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty list is needed before message 1 is posted, because loadAlbums queries only
        // while albums is empty.
        albums = new ArrayList();
        adapter = new AlbumDirAdapter(this);
        imageLoader = new ImageLoader(BaseApplication.getInstance(),
                thumbnailSize);
        imageLoader.setLoadingImage(R.drawable.empty_photo);
        // The loader uses the cache that the activity owns, so this list and the image grid read
        // from the same cache.
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), listener.getThumbnailCache());
        progressDialog = new ProgressDialog(getActivity());
        // The progress dialog cannot be dismissed by the user; only the handler messages close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍后!");

        // Starts the first album load.
        handler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.album_list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The progress dialog is closed along with the view so that it does not stay on screen
        // after its view is gone.
        progressDialog.dismiss();

        imageLoader.closeCache();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        listener.showImageGrid(
                ((AlbumBucket) albums.get(position)).getBucketId(),
                ((AlbumBucket) albums.get(position)).getName(),
                ((AlbumBucket) albums.get(position)).getDirPath());
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, pending loads exit early and the cache is flushed; onResume turns loading
        // back on and rebinds the rows.
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();

        imageLoader.setExitTasksEarly(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Flinging pauses thumbnail work; any other scroll state lets it go on.
        if (scrollState == SCROLL_STATE_FLING) {
            imageLoader.setPauseWork(true);

            return;
        }

        imageLoader.setPauseWork(false);
    }
}
