/*
 * Shows the GIF files from the hidden emotion directory as a paged grid of thumbnails, with page
 * dots or a page counter underneath. newInstance stores the start page and the two transaction
 * strings, and it loads the static path list. onCreate sets up the thumbnail fetcher, and
 * onCreateView registers PhotoLayoutListener. After the first layout, that listener computes the
 * grid and the page count, then attaches PhotoPagerAdapter. The adapter records each page fragment
 * it builds in fragments. The pause, resume, refresh and destroy calls only reach pages recorded
 * there.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.bitmapfun.util.ImageFetcher;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.bitmapfun.loader.ImageLoadListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 分页显示表情gif缩略图
 */
public class PhotoFragment extends Fragment
{

    static final String logTag = PhotoFragment.class.getSimpleName();

    /**
     * Maps a page index to the PhotoPageFragment that PhotoPagerAdapter.getItem created;
     * destroyPage removes entries.
     */
    SparseArray fragments = new SparseArray();

    private ViewGroup dotGroup;

    /**
     * 当前的页
     */
    int currentPage;

    /**
     * 横向拖拽读取图片
     */
    ViewPager pager;


    /**
     * The list is static, so every instance shares it: each newInstance call reloads it, and a
     * removal made through one instance is seen by all.
     */
    private static ArrayList gifPaths;

    /**
     * Pixel size of one thumbnail, used as the row height in computeLayout and as the fetcher's
     * target size.
     */
    private int thumbnailSize;

    /**
     * 导航的指示点
     */
    ImageView[] dots = null;

    TextView pageIndicator = null;

    PhotoPagerAdapter pagerAdapter = null;

    /**
     * 读取完毕
     */
    PhotoPageEndListener pageEndListener = null;

    private PhotoFragmentInfoListener infoListener = null;

    /**
     * -1 means not counted yet; refreshPageCount only destroys a page and rebuilds the dots once a
     * previous count exists.
     */
    int pageCount = -1;

    /**
     * Both stay -1 until computeLayout runs after the first layout, so page slicing and index math
     * are only valid after that.
     */
    int columns = -1;
    int rows = -1;

    private ImageFetcher imageFetcher;

    /**
     * Set by PhotoLayoutListener so that the grid and adapter setup runs on the first global
     * layout only.
     */
    boolean layoutDone = false;

    /**
     * 微信分享唯一标识
     */
    String wxTransaction = null;

    String awTransaction = null;

    /**
     * 监听页面变化
     */
    ViewPager.OnPageChangeListener pageChangeListener = new PhotoPageChangeListener(this);

    /**
     * The arguments go in the bundle so they survive recreation of the fragment, while the shared
     * path list is reloaded on every call.
     */
    public static PhotoFragment newInstance(int position, String wxTransaction, String awTransaction)
    {
        PhotoFragment f = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        args.putString("wxTransaction", wxTransaction);
        args.putString("awTransaction", awTransaction);
        f.setArguments(args);
        gifPaths = FileUtils.listGifFiles(AppConfig.hiddenEmotionDir);
        return f;
    }

    /**
     * The pager's height is zero before layout, so row computation and adapter setup wait for
     * PhotoLayoutListener.
     */
    private void initViewPager(View view)
    {
        pager = (ViewPager) view.findViewById(R.id.viewpager_face_photo);

        //设置刷新 为宽和高可用
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new PhotoLayoutListener(this));
    }

    /**
     * Does nothing for a null or empty path, or for a file that is not on disk.
     */
    private void deleteFile(String gifFile)
    {
        if (!TextUtils.isEmpty(gifFile))
        {
            File tmp = new File(gifFile);
            if (tmp.exists())
            {
                tmp.delete();
            }
        }
    }

    private void initThumbnailSize()
    {
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.gif_thumbnail_size);
    }

    /**
     * Thumbnails are loaded at thumbnailSize, with empty_photo shown while loading and a
     * transparent image on failure. They are kept in a cache named gifThumbs, which onPause,
     * onResume and onDestroy then manage.
     */
    private void initImageFetcher()
    {
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.gif_thumbnail_size);
        imageFetcher = new ImageFetcher(getActivity(), thumbnailSize);
        imageFetcher.setLoadingImage(R.drawable.empty_photo);
        imageFetcher.setFailedImage(R.drawable.transparent);
        imageFetcher.addImageCache(getActivity(), "gifThumbs", 0.5f);
    }

    /**
     * 根据ViewPager的高度计算行列数
     */
    final void computeLayout()
    {
        float topPadding = FaceFactoryApplication.getInstance().getResources().getDimension(R.dimen.gif_thumbnail_padding_top);
        float bottom = FaceFactoryApplication.getInstance().getResources().getDimension(R.dimen.gif_thumbnail_padding_bottom);
        //固定三列，行数按高度计算
        columns = 3;
        // Rows are how many whole thumbnails fit in the pager height minus both paddings. For
        // example, a 1000 px pager with 40 px top padding, 20 px bottom padding and 220 px
        // thumbnails gives floor(940 / 220) = 4 rows, so 12 items per page.
        rows = (int) Math.floor((pager.getHeight() - topPadding - bottom) / thumbnailSize);
        LogUtil.debug(logTag, "mPageWidth:" + pager.getWidth() + " mPageHeight:" + pager.getHeight());
    }

    /**
     * 获取每一页的最大数量
     */
    private int getItemsPerPage()
    {
        return columns * rows;
    }

    /**
     * 更新VIEW_PAGE_COUNT
     */
    final void refreshPageCount()
    {

        int oldPager = pageCount;
        if (gifPaths == null)
        {
            gifPaths = FileUtils.listGifFiles(AppConfig.hiddenEmotionDir);
        }
        int gifCount = gifPaths.size();
        int itemsPerPage = getItemsPerPage();
        // Ceiling division: 25 GIFs at 12 per page give 2 full pages plus 1 for the remainder, so
        // 3 pages; an empty list gives 0 pages.
        pageCount = gifPaths.size() / getItemsPerPage();
        if (gifCount % itemsPerPage != 0)
        {
            //有碎页
            pageCount += 1;
        }
        // When the count changed after the first computation, the page at the old last index is
        // destroyed and the dots are rebuilt; for example, going from 3 pages to 2 destroys page
        // 2.
        if (oldPager != -1 && oldPager != pageCount)
        {
            //页脚点变化了,需要添加或删除
            if (pagerAdapter != null)
            {
                LogUtil.debug(logTag, "VIEW_PAGE_COUNT change:" + pageCount);
                oldPager = oldPager - 1;
                destroyPage(oldPager);
                //需要重新添加点
                updateDots();
            }
        }

        if (pagerAdapter != null)
        {
            // The adapter reads pageCount through getCount, so it must be told after every
            // recount.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新点
     */
    final void updateDots()
    {
        // More than 10 pages shows a text counter, such as 1/12 when on page 0. From 2 to 10 pages
        // shows one dot per page with the current one checked, and 0 or 1 page leaves the group
        // empty.
        LogUtil.debug(logTag, "mGifRealPaths:" + gifPaths.size());
        dotGroup.removeAllViews();
        if (pageCount > 10)
        {
            //页数多时显示页码
            pageIndicator = new TextView(getActivity());
            pageIndicator.setText((currentPage + 1) + "/" + pageCount);
            pageIndicator.setTextColor(getResources().getColor(R.color.ablum_page));
            pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            dotGroup.addView(pageIndicator);
        }
        else if (pageCount > 1)
        {
            //更新dot
            dots = new ImageView[pageCount];
            for (int i = 0; i != pageCount; i++)
            {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int gap = getResources().getDimensionPixelOffset(R.dimen.guid_dot_spacing);
                layoutParams.setMargins(gap, 0, gap, 0);
                imageView.setLayoutParams(layoutParams);
                dots[i] = imageView;
                if (i == currentPage)
                {
                    dots[i].setBackgroundResource(R.drawable.guide_dot_check);
                }
                else
                {
                    dots[i].setBackgroundResource(R.drawable.guide_dot_uncheck);
                }
                dotGroup.addView(imageView);
            }
        }
    }
    /**
     * Does nothing before the view exists or when the pager is already on that page; otherwise it
     * scrolls there with animation.
     */
    public void setCurrentPage(int page)
    {
        if (currentPage != page && pager != null)
        {
            currentPage = page;
            pager.setCurrentItem(currentPage, true);
        }
    }

    /**
     * 移除隐藏表情
     *
     * @param page     移除页
     * @param position 页内位置
     */
    public ArrayList removeGifAndGetPage(int page, int position)
    {
        // The page and the position within it map to a flat list index; for example, page 1,
        // position 2 with 4 rows of 3 columns gives 1 * 4 * 3 + 2 = 14.
        int nextIndex = page * rows * columns + position;
        //并删除存于本地的图片
        deleteFile((String) gifPaths.get(nextIndex));
        try
        {
            // A failure here is printed and the removal continues.
            FileUtils.deleteImageByPath((String) PhotoFragment.gifPaths.get(nextIndex), getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Removing the entry shifts every later path down by one, which is why the recount and the
        // refresh of later pages follow.
        gifPaths.remove(nextIndex);
        //重新计算页表情个数
        refreshPageCount();
        PhotoPageFragment fragment;

        if (gifPaths.size() == 0)
        {
            // An emptied list is reported to the host activity.
            this.infoListener.onUpdate();
        }

        //要删除的隐藏表情后面的每个页都要刷新
        if (page > pageCount - 1)
        {
            //删除的时最后一张，不需考虑刷新
            LogUtil.debug("pageNum > view_page");
        }
        else
        {
            // Each created page after this one now shows items shifted by one, so those pages
            // refresh; the new slice for this page is returned for the caller to show.
            nextIndex = page + 1;
            for (int i = nextIndex; i < pageCount; i++)
            {
                fragment = (PhotoPageFragment) fragments.get(i);
                if (fragment != null)
                {
                    fragment.refreshItems();
                }
            }
            return getPagePaths(page);
        }
        // Null means the page no longer exists, for example when the only GIF on the last page was
        // removed.
        return null;
    }


    /**
     * 暂停所有页
     */
    public void pauseAllPages()
    {

        if (fragments != null)
        {
            for (int i = 0; i < fragments.size(); i++)
            {
                PhotoPageFragment fragment = (PhotoPageFragment) fragments.valueAt(i);
                fragment.pause();
            }
        }
    }

    /**
     * 恢复所有页
     */
    public void resumeAllPages()
    {

        if (fragments != null)
        {
            for (int i = 0; i < fragments.size(); i++)
            {
                PhotoPageFragment fragment = (PhotoPageFragment) fragments.valueAt(i);
                fragment.resume();
            }
        }
    }

    public void loadThumbnail(String imagePath, ImageView imageView,ImageLoadListener listener){
        if (imageFetcher != null)
        {
            imageFetcher.loadImage(imagePath, imageView, listener);
        }
    }

    /**
     * 动态移除界面
     */
    public void destroyPage(int index)
    {
        // An index with no recorded page does nothing. The entry leaves the map first, and the
        // adapter destroys the page only if it is attached and neither being removed nor detached.
        Fragment fragment = (Fragment) fragments.get(index);
        if (fragment != null)
        {
            fragments.remove(index);
            if (fragment.isAdded() && (!fragment.isRemoving()) && (!fragment.isDetached()))
            {
                pagerAdapter.destroyItem(pager, index, fragment);
            }
        }
    }

    public void setPageEndListener(PhotoPageEndListener listener)
    {
        pageEndListener = listener;
    }

    public ArrayList getGifPaths()
    {
        return gifPaths;
    }

    public ArrayList getPagePaths(int page)
    {
        // Returns paths from page * itemsPerPage up to the start of the next page, capped at the
        // list size. For example, 25 paths at 12 per page give page 2 one path (index 24), and a
        // page past the end gives an empty list.
        int count = page * (rows * columns);
        int endIndex = (page + 1) * (columns * rows);
        if (endIndex > gifPaths.size())
        {
            endIndex = gifPaths.size();
        }

        ArrayList paths = new ArrayList();
        while (count < endIndex)
        {
            paths.add(gifPaths.get(count));
            count++;
        }
        return paths;
    }

    /**
     * After destroying the page, scrolls back one page unless the first page was removed.
     */
    public void removePage(int page){
        this.destroyPage(page);
        if (page > 0)
        {
            pager.setCurrentItem(page - 1, true);
        }
    }

    public boolean isEmpty()
    {
        // Also true before the list has been loaded.
        return gifPaths == null || gifPaths.size() == 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        LogUtil.debug(logTag, "onActivityCreated:" + (savedInstanceState != null));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement PhotoFragmentInfoListener; any other host throws here.
        if (activity instanceof PhotoFragmentInfoListener)
        {
           this.infoListener = (PhotoFragmentInfoListener) activity;
        }
        else
        {
            throw new RuntimeException("the activity must implements PhotoFragmentInfoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.debug(logTag, "onCreate: savedInstanceState" + (savedInstanceState != null));
        // The arguments are read with no null check, so the fragment must be created through
        // newInstance.
        currentPage = getArguments().getInt("page");
        wxTransaction = getArguments().getString("wxTransaction");
        awTransaction = getArguments().getString("awTransaction");
        initThumbnailSize();
        initImageFetcher();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_photo_content, null);
        LogUtil.debug(logTag, "onCreateView");
        //初始化页指示点
        dotGroup = (ViewGroup) rootView.findViewById(R.id.ll_dot_group);
        initViewPager(rootView);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogUtil.debug(logTag, "onDestroy");
        // Closes the cache that initImageFetcher opened.
        imageFetcher.closeCache();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        LogUtil.debug(logTag, "onDetach");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogUtil.debug(logTag, "onPause");
        // Pause any extra processing tasks.
        imageFetcher.setPauseWork(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtil.debug(logTag, "onPause");
        // Unpause any extra processing tasks.
        imageFetcher.setPauseWork(false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.debug(logTag, "onViewCreated");
    }
}
