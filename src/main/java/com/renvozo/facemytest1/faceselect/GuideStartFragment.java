/*
 * Hosts the start guide: it settles whether five or six pages are shown, preloads the guide images
 * into a size-bounded LRU cache, and drives a ViewPager of GuidePageFragment pages plus a row of
 * indicator dots. It is also the BitmapCache the pages read from, keyed by drawable id and
 * measured in kilobytes. In onCreateView, updatePageCount must run before the pager and dots are
 * built, since the adapter and the dot count both read pageCount; onDestroy empties the cache.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.album.util.DeviceUtil;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.FaceAppHelper;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.util.app.AppInfoUtil;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtil;

/**
 * 开始引导页面
 */
public class GuideStartFragment extends Fragment implements BitmapCache {
    private static final String TAG = GuideStartFragment.class.getSimpleName();

    /**
     * 预加载的图片资源
     */
    public int[] guideImageIds;
    /**
     * Fragment的个数
     */
    int pageCount = 6;
    /**
     * 用来切换图片的ViewPager
     */
    private ViewPager viewPager;
    private GuideFinishListener finishListener = null;
    /**
     * One dot per page, built in initDots and read directly by GuidePageChangeListener.
     */
    ImageView[] dotViews = null;
    /**
     * 是否从更多中打开
     */
    private boolean isFromSetting = false;
    private LruCache bitmapCache;
    /**
     * Kilobytes; this initializer runs while pageCount is still 6, giving 6144, which the
     * constructor may raise.
     */
    private int cacheSize = pageCount * 1024;
    private ViewPager.OnPageChangeListener pageChangeListener = new GuidePageChangeListener(this);

    public GuideStartFragment() {
        // Uses half the heap limit in KB when that is larger: a 64 MB heap gives 65536 KB, half of
        // which is 32768, so that becomes the cache limit.
        int size = (int) (Runtime.getRuntime().maxMemory() / 1024);
        this.cacheSize = Math.max(cacheSize, size / 2);
        this.bitmapCache = new GuideBitmapLruCache(this, cacheSize);
        initImageIds();
    }

    public static int getBitmapSize(final Bitmap bitmap) {
        // Pixel bytes as row stride times height, e.g. 2880 x 1280 = 3686400 for a 720x1280
        // ARGB_8888 bitmap; null counts as 0.
        return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
    }

    /**
     * 创建新的实例
     *
     * @param isFromSetting 是否是从更多进入的
     * @return 实例
     */
    public static GuideStartFragment newInstance(final boolean isFromSetting) {

        final GuideStartFragment fragment = new GuideStartFragment();
        final Bundle args = new Bundle();
        args.putBoolean("isFromSetting", isFromSetting);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViewPager(final View v) {
        // Preloads before the adapter is set, so the first pages find their images already cached.
        preloadBitmaps();
        viewPager = (ViewPager) v.findViewById(R.id.viewpager_start_guide);
        viewPager.setAdapter(new GuidePagerAdapter(this, getChildFragmentManager()));
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public static Bitmap decodeBitmap(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full 32-bit colour; with inScaled off and all densities at 320, the bitmap keeps the
        // pixel size of the resource file.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inScaled = false;
        options.inDensity = 320;
        options.inScreenDensity = 320;
        options.inTargetDensity = 320;
        return BitmapFactory.decodeStream(BaseApplication.getApplication().getResources().openRawResource(id),
                null, options);
    }

    private void initDots(final View v) {
        ViewGroup group = (ViewGroup) v.findViewById(R.id.linearlayout_dot_group);
        // The first dot starts checked to match the pager's initial page 0.
        dotViews = new ImageView[pageCount];
        int i = 0;
        while (i != pageCount) {
            ImageView imgView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelOffset(R.dimen.guid_dot_spacing);
            params.setMargins(margin, 0, margin, 0);
            params.gravity = Gravity.CENTER;
            imgView.setLayoutParams(params);
            dotViews[i] = imgView;
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.start_guide_dot_check);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.start_guide_dot_uncheck);
            }
            group.addView(imgView);
            i++;
        }
    }

    private void initImageIds() {
        // Frame ids are added only when pages will build animations from cached frames; order
        // matters, since preloadBitmaps stops at the first image that does not fit.
        if (DeviceUtil.shouldPreloadFrames()) {
            guideImageIds = new int[] { R.drawable.guide_info_bg2, R.drawable.guide_info_2,
                    R.drawable.guide_info_1_title,
                    R.drawable.guide_info_3_title, R.drawable.guide_info_4_title, R.drawable
                            .guide_info_5_title,
                    R.drawable.guide_info_koudai, R.drawable.guide_gif_1_1, R.drawable.guide_gif_1_2,
                    R.drawable.guide_gif_1_3, R.drawable.guide_gif_3_1,
                    R.drawable.guide_gif_3_2, R.drawable.guide_gif_3_3, R.drawable.guide_gif_4_1,
                    R.drawable.guide_gif_4_2
            };
        } else {
            guideImageIds = new int[] { R.drawable.guide_info_bg2, R.drawable.guide_info_2,
                    R.drawable.guide_info_1_title,
                    R.drawable.guide_info_3_title, R.drawable.guide_info_4_title, R.drawable
                            .guide_info_5_title,
                    R.drawable.guide_info_koudai
            };
        }
    }

    private void updatePageCount() {
        // From settings, or when isSupported() is true, the guide has five pages; otherwise the
        // default of six stays unless any check below rules it out, so this method only ever
        // lowers the count.
        if (isFromSetting || FaceAppHelper.isSupported()) {
            pageCount = 5;
            return;
        }
        final boolean isInsKD = FaceAppHelper.isKoudaiShown();
        final boolean isExistPackage =
                AppInfoUtil.isAppInstalled("");
        final boolean addShouldCut = AppInfoUtil.needCreateShortcut(FaceFactoryApplication.getApplication(),
                FaceFactoryApplication.getApplication().getResources().getString(R
                        .string.kdgw_app_name));
        if (isExistPackage || !isInsKD || !addShouldCut) {
            pageCount = 5;
        }
        LogUtil.debug(TAG, "" + pageCount + " isShowKoudai:" + isInsKD + " isExistPackage:" +
                isExistPackage + " shoudAddShouldCut:" + addShouldCut);
    }

    @Override
    public Bitmap getBitmap(int id) {
        // A miss returns null; a hit becomes the most recently used entry.
        return bitmapCache != null ? (Bitmap) bitmapCache.get(id) : null;
    }

    @Override
    public void putBitmap(int id, Bitmap bitmap) {
        // Nulls are dropped because LruCache.put throws on a null key or value.
        if (bitmap != null && bitmapCache != null) {
            bitmapCache.put(id, bitmap);
        }
    }

    public boolean hasKoudaiPage() {
        return pageCount == 6;
    }

    /**
     * 预先加载的Bitmap
     */
    public void preloadBitmaps() {
        if (guideImageIds != null) {
            int totalBitmapSize = 0;
            for (int anId : guideImageIds) {
                Bitmap bitmap = decodeBitmap(anId);
                int size = getBitmapSize(bitmap) / 1024;
                // Stops at the first bitmap that would exceed cacheSize, recycles it and never
                // decodes later ids: with cacheSize 6144 and 3600 KB images, the first is cached,
                // the second needs 3600 but only 2544 remains, so the loop ends.
                if (cacheSize - totalBitmapSize < size) {
                    bitmap.recycle();
                    break;
                } else {
                    totalBitmapSize += size;
                    putBitmap(anId, bitmap);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GuideFinishListener, or this cast throws.
        finishListener = ((GuideFinishListener) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_start_guide, container, false);
        // A missing key reads as true, which is the five-page case; getArguments must be non-null,
        // so create this fragment through newInstance.
        isFromSetting = getArguments().getBoolean("isFromSetting", true);
        updatePageCount();
        initViewPager(view);
        initDots(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapCache != null) {
            // Each eviction calls entryRemoved with evicted set to true, which GuideBitmapLruCache
            // passes on to LruCache's empty default.
            bitmapCache.evictAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
    }
}
