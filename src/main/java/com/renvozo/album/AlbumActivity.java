/*
 * Hosts the album picker. A list of album folders and a grid of one album's images share the
 * R.id.album_content container, and pickerState records which one is shown. The list fragment
 * opens the grid through showImageGrid, and goBack or the back key returns to the list or closes
 * the screen. In single-select mode the tapped image's Uri becomes the result at once; in
 * multi-select mode picks go to the SelectorFragment and confirmSelection returns
 * SelectionManager's list. The "extra_from" value decides which header button is used and whether
 * closing slides in from the top.
 */
package com.renvozo.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.album.cache.ThumbnailCache;
import com.renvozo.album.data.ImageItem;
import com.renvozo.facemytest1.AppBaseFragmentActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.ActivityTransitions;

/**
 * 相册列表类
 */
public class AlbumActivity extends AppBaseFragmentActivity implements View.OnClickListener,
        DirectoryPickListener, ImagePickListener, AlbumCallbacks {
    /**
     * 0 means the album list is shown and 1 means the image grid is shown; goBack branches on it,
     * and it is saved and restored across recreation.
     */
    private int pickerState = 0;
    /**
     * Read from the "isMulitSelected" extra, which defaults to true when absent; it decides
     * whether a pick is added to selectorFragment or returned at once.
     */
    private boolean multiSelect = false;
    private AlbumListFragment dirListFragment = null;
    private ImageGridFragment imageGridFragment = null;
    private SelectorFragment selectorFragment = null;
    private ThumbnailCache thumbCache;
    /**
     * Holds only the latest transaction; each method that begins one also commits it before
     * returning.
     */
    private FragmentTransaction transaction;
    /**
     * 返回和上一步 按钮
     */
    private Button backButton, cancelButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * The "extra_from" value, defaulting to 1; ImageGridFragment copies it in onAttach as its
     * sourceMode, where 1 turns on the aspect-ratio check.
     */
    protected int from;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SelectionManager is a shared singleton, so clearing it when the screen closes keeps picks
        // from carrying into the next album session. A recreation keeps them.
        if (isFinishing()) {
            SelectionManager.getInstance().clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pickerState", pickerState);
        // The title is saved because in grid state it holds the album name, which onCreate puts
        // back when the saved pickerState is 1.
        outState.putString("title", titleView.getText().toString());
    }

    /**
     * 读取intent传值
     */
    private void readExtraFrom() {
        from = getIntent().getIntExtra("extra_from", 1);
        // With 1 the cancel button starts hidden, otherwise the back button does; showImageGrid
        // later shows that same button when the grid opens, and goBack hides it again for 1 and 2.
        if (from == 1) {
            cancelButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭选择相册
     */
    private void closeAlbum() {
        finish();
        // The slide transition is applied only for entry mode 2, after finish has been requested.
        if (from == 2) {
            ActivityTransitions.slideInFromTop(AlbumActivity.this);
        }
    }

    /**
     * 返回相册目录列表
     */
    private void goBack() {
        // From the grid this returns to the list and keeps the activity open; from the list it
        // finishes with no result set, so the caller gets the default RESULT_CANCELED.
        if (pickerState == 1) {// == 1 单张图片列表
            if (from == 2) {
                backButton.setVisibility(View.GONE);
            } else if (from == 1) {
                cancelButton.setVisibility(View.GONE);
            }
            pickerState = 0;// 相册列表
            titleView.setText("选择相册");
            // Fragments are shown and hidden rather than replaced, so the grid instance survives
            // and showImageGrid can reuse it through setBucket.
            transaction = this.getSupportFragmentManager().beginTransaction();
            if (dirListFragment == null) {
                dirListFragment = new AlbumListFragment();
                transaction.add(R.id.album_content, dirListFragment, "AlbumActivity");
            } else {
                transaction.show(dirListFragment);
            }
            if (imageGridFragment != null) {
                transaction.hide(imageGridFragment);
            }
            transaction.commit();
        } else {
            finish();
            if (from == 2) {
                ActivityTransitions.slideInFromTop(AlbumActivity.this);
            }
        }
    }

    @Override
    public void refreshGrid() {

        // Does nothing until the grid has been opened once.
        if (imageGridFragment != null) {
            // 判断更新数据adapter
            imageGridFragment.refreshGrid();
        }
    }

    /**
     * 选择图片
     */
    @Override
    public void onImagePicked(ImageItem imageItem) {

        // In multi-select mode the image goes to the selector and the screen stays open; otherwise
        // its Uri is set as the result data and the activity finishes.
        if (multiSelect) {// 如果是多选
            selectorFragment.addImage(imageItem);
        } else {
            Intent intent = new Intent();
            intent.setData(imageItem.getUri());

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 显示相册文件列表
     */
    @Override
    public void showImageGrid(String bucketId, String bucketName, String bucketPath) {
        // The entry mode's header button is shown with a short animation; it is the one
        // readExtraFrom hid on the list.
        if (from == 2) {
            backButton.setVisibility(View.VISIBLE);
            backButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.btn_album_show_short));
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.btn_album_show_short));
        }
        pickerState = 1;
        titleView.setText(bucketName);
        transaction = this.getSupportFragmentManager().beginTransaction();
        // The first open passes the bucket as fragment arguments; later opens retarget the
        // existing grid, and setBucket starts a reload through notifyUpdated.
        if (imageGridFragment == null) {
            imageGridFragment = ImageGridFragment.newInstance(bucketId, bucketPath);
            transaction.add(R.id.album_content, imageGridFragment, "AlbumActivity");
        } else {
            imageGridFragment.setBucket(bucketId, bucketPath);

            transaction.show(imageGridFragment);
        }
        if (dirListFragment != null) {
            transaction.hide(dirListFragment);
        }
        transaction.commit();
    }

    @Override
    public boolean needsStorage() {
        return true;
    }

    @Override
    public boolean shouldRegisterDialogReceiver() {
        return false;
    }

    @Override
    public void onHomeKey() {

    }


    @Override
    public ThumbnailCache getThumbnailCache() {

        /**
         * 判断是否已经实例化下面的对象，防止多次创建而造成内存溢出
         */
        if (thumbCache == null) {
            // Created lazily here, this returns the same instance as
            // getGridThumbnailCache. That way the list and grid loaders share one cache
            // with the 0.3f share.
            thumbCache = new ThumbnailCache(AlbumActivity.this, "thumbs");
            thumbCache.setMemCacheSizePercent(this, 0.3f);
        }
        return thumbCache;
    }


    @Override
    public ThumbnailCache getGridThumbnailCache() {

        if (thumbCache == null) {
            thumbCache = new ThumbnailCache(AlbumActivity.this, "thumbs");
            thumbCache.setMemCacheSizePercent(this, 0.3f);
        }
        return thumbCache;
    }

    @Override
    public void confirmSelection() {

        // Only a count above one is accepted, so zero or one selected image shows the "at least 2
        // images" toast and the activity stays open.
        if (SelectionManager.getInstance().getSelectedCount() > 1) {
            Intent intent = new Intent();
            // The selected images go back under the "album_pick_image_data" key as a parcelable
            // list.
            intent.putParcelableArrayListExtra("album_pick_image_data",
                    SelectionManager.getInstance().getSelectedImages());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "至少需要2张图片!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取消相册
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            case R.id.btn_cancel:
                closeAlbum();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.album_main);
        multiSelect = this.getIntent().getBooleanExtra("isMulitSelected", true);
        thumbCache = new ThumbnailCache(AlbumActivity.this, "thumbs");
        thumbCache.setMemCacheSizePercent(this, 0.3f);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        // Must run after both buttons are found, because it hides one of them.
        readExtraFrom();
        titleView = (TextView) findViewById(R.id.album_title);
        // After recreation the fragment manager restores the tagged fragments, so the fields take
        // the restored ones, the grid state comes back, and the list is added only when none exists.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AlbumListFragment) {
                    dirListFragment = (AlbumListFragment) fragment;
                } else if (fragment instanceof ImageGridFragment) {
                    imageGridFragment = (ImageGridFragment) fragment;
                } else if (fragment instanceof SelectorFragment) {
                    selectorFragment = (SelectorFragment) fragment;
                }
            }
            // Restores grid state: pickerState, the saved album name as title, and the entry
            // mode's button that readExtraFrom has just hidden.
            if (savedInstanceState.getInt("pickerState") == 1) {
                pickerState = 1;
                titleView.setText(savedInstanceState.getString("title"));
                (from == 2 ? backButton : cancelButton).setVisibility(View.VISIBLE);
            }
        }
        // All three fragments use the tag "AlbumActivity", so this finds any restored fragment;
        // only on a fresh start is the list added.
        if (this.getSupportFragmentManager().findFragmentByTag("AlbumActivity") == null) {
            dirListFragment = new AlbumListFragment();
            transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.album_content, dirListFragment, "AlbumActivity");
            transaction.commit();
        }
        // The selector is added only in multi-select, into its own container, unless it was
        // restored. When multiSelect is false, selectorFragment stays null.
        if (multiSelect && selectorFragment == null) {
            // The selector goes into its own R.id.album_selector container, so it stays visible
            // while the list and grid swap.
            selectorFragment = new SelectorFragment();
            transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.album_selector, selectorFragment, "AlbumActivity");
            transaction.commit();
        }
    }

    /**
     * 监听 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through goBack, so in grid state it returns to the list instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            goBack();

        return false;
    }

}
