/*
 * Shows the images of one album bucket in a grid. Images are queried from MediaStoreQuery on a
 * background thread, while ImageGridHandler on the main thread handles three codes: 1 shows
 * progress, clears images and starts loadTask; 2 refreshes the adapter and cancels progress; 0
 * dismisses progress. The bucket comes from the newInstance arguments or from setBucket. A tap is
 * checked against the selection limit, the file's presence, whether it decodes and, in source mode
 * 1, its aspect ratio, before the image is handed to the ImagePickListener.
 */
package com.renvozo.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.renvozo.album.cache.ImageLoader;
import com.renvozo.album.data.ImageItem;
import com.renvozo.album.data.MediaStoreQuery;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.app.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示单个相册类
 */
public class ImageGridFragment extends BaseAlbumFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private String bucketId;
    private String bucketPath;
    /**
     * Stays -1 until a load records the bucket folder's modification time.
     */
    private long lastModified = -1;

    ImagePickListener listener;
    ImageGridAdapter adapter;
    ImageLoader imageLoader;
    ProgressDialog progressDialog;

    /**
     * Copied from the host activity's from value; 1 turns on the aspect-ratio check in
     * onItemClick.
     */
    private int sourceMode;

    List images;

    /**
     * The bucket is stored as arguments so that onCreate can read it back, also after the fragment
     * is recreated.
     */
    public static ImageGridFragment newInstance(final String bucketId, final String bucketPath) {
        ImageGridFragment instance = new ImageGridFragment();

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("BUCKET_ID", bucketId);
        argumentsBundle.putString("BUCKET_PATH", bucketPath);
        instance.setArguments(argumentsBundle);

        return instance;
    }


    private Handler handler = new ImageGridHandler(ImageGridFragment.this);

    final Object lock = new Object();

    /**
     * @param message 提示对话框显示的内容
     */
    private void showMessageDialog(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("确定", new OkClickListener(this)).show();

    }

    /**
     * The confirm listener is given the tapped position so that it can act on that image once the
     * user accepts.
     */
    private void showConfirmDialog(String message, final int position) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton("确定",
                        new ConfirmClickListener(this, position))
                .setNegativeButton("取消",
                        new CancelClickListener(this)).show();

    }

    /**
     * ImageGridHandler starts this on a new thread for each code 1.
     */
    Runnable loadTask = new ImageLoadTask(this);

    final void loadImages() {

        // ImageGridHandler clears images under this same lock, so a clear and a query never
        // overlap; only an empty list is queried again.
        synchronized (lock) {
            if (images.isEmpty()) {
                images = MediaStoreQuery.queryImages(BaseApplication.getInstance(), bucketId);
                if (bucketPath != null) {
                    // The folder's timestamp is recorded at load time so that reloadData has
                    // something to compare against.
                    lastModified = new File(bucketPath).lastModified();
                }

                // The query result replaces the list; if it is null, 0 is posted, and the next
                // code 1 puts a new empty list in its place.
                if (images == null) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }

                /**
                 * 唤醒所有在lock对象上等待的线程
                 */
                lock.notifyAll();
            }
        }
    }

    @Override
    protected void reloadData() {
        // A null path skips the check; otherwise any change to the folder's modification time
        // starts a full reload.
        if (bucketPath != null) {
            long newLastModified = new File(bucketPath).lastModified();
            if (lastModified != newLastModified) {
                lastModified = newLastModified;
                notifyUpdated();
            }
        }
    }

    public void notifyUpdated() {
        handler.sendEmptyMessage(1);
    }


    /**
     * Switches to another album; the handler clears the old images before the new query runs.
     */
    public void setBucket(final String bucketId, final String bucketPath) {
        this.bucketId = bucketId;
        this.bucketPath = bucketPath;
        notifyUpdated();
    }

    public void refreshGrid() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ImagePickListener) activity;
            // The activity is also cast to AlbumActivity to read from, so a host of another type
            // fails here with the same message.
            sourceMode = ((AlbumActivity) activity).from;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "onAttach Activity must implement OnImageItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argumentsBundle = getArguments();
        bucketId = argumentsBundle.getString("BUCKET_ID");
        bucketPath = argumentsBundle.getString("BUCKET_PATH");

        // An empty list is needed before code 1 so that loadImages runs the query.
        images = new ArrayList();

        adapter = new ImageGridAdapter(this);

        imageLoader = new ImageLoader(BaseApplication.getInstance(),
                thumbnailSize);
        imageLoader.setLoadingImage(R.drawable.empty_photo);
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), listener.getGridThumbnailCache());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍后!");

        // Starts the first load of the bucket.
        handler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_grid, container, false);
        GridView gvImageGrid = (GridView) view.findViewById(R.id.album_grid);
        gvImageGrid.setAdapter(adapter);
        gvImageGrid.setOnItemClickListener(this);
        gvImageGrid.setOnScrollListener(this);

        // Column count and cell height are set on a later layout pass, once the grid has a width.
        gvImageGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnCountListener(this, gvImageGrid));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        progressDialog.dismiss();

        imageLoader.closeCache();

    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, int position, long id) {

        // A cell that already shows its check mark may always be tapped; an unmarked cell is
        // refused once SelectionManager reports no room for more.
        if (!((ImageGridHolder) view.getTag()).checkMark.isShown() && !SelectionManager.getInstance().canSelectMore()) {
            Toast.makeText(getActivity(), "已经选择9张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri imageUri = ((ImageItem) images.get(position)).getUri();
        // The Uri is resolved to a file path, and a missing file stops the pick with a dialog.
        String absFilepath = MediaStoreQuery.getFilePath(getActivity(), imageUri);
        if (!FileUtils.fileExists(absFilepath)) {
            showMessageDialog("您所选取的图片不存在,请重新选择图片");
            return;
        }
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // Only the bounds are decoded, so width and height are read without loading pixels; a file
        // that fails to decode leaves them at -1.
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absFilepath, bmpFactoryOptions);
        // Zero or -1 sizes, or a cancelled decode, are treated as a damaged image.
        if (bmpFactoryOptions.mCancel || bmpFactoryOptions.outWidth == 0 || bmpFactoryOptions.outHeight == 0 || bmpFactoryOptions.outWidth == -1 || bmpFactoryOptions.outHeight == -1) {
            showMessageDialog("当前图片已破损，请重新选择图片");
            return;
        }

        if (sourceMode == 1) {
            // The ratio is width over height with limits 3.5 and its reciprocal; e.g. 4000 x 1000
            // gives 4.0 and asks for confirmation, while 1000 x 3000 gives 0.33 and passes.
            double ratio = (double) bmpFactoryOptions.outWidth / bmpFactoryOptions.outHeight;
            if (ratio > 3.5 || ratio < 0.2857142857142857) {
                showConfirmDialog("当前图片长宽比例过大，不适用于高级美颜编辑，确定进入编辑吗？", position);
                return;
            }
        }
        // After the pick, all cells are rebound so that the check marks match the new selection.
        listener.onImagePicked((ImageItem) images.get(position));
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Flinging pauses thumbnail decoding; any other scroll state lets it go on.
        if (scrollState == SCROLL_STATE_FLING) {
            imageLoader.setPauseWork(true);
        } else {
            imageLoader.setPauseWork(false);
        }
    }

}
