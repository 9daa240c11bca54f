/*
 * Builds one page of the start guide from its index and the page total, which together pick the
 * layout, background, title image and, on pages 0, 2 and 3, a looping frame animation. Images are
 * fetched by resource id through a BitmapCache found when the fragment attaches; on a miss they
 * are decoded with GuideStartFragment.decodeBitmap and stored back, so pages rebuilt by the pager
 * reuse them. The last page's start button reports to the host's GuideFinishListener, page 4 of
 * six writes its checkbox state to SettingStore, and the animation runs only between onResume and
 * onPause.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvozo.album.util.DeviceUtil;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.DebugLog;
import com.renvozo.util.log.LogUtil;

/**
 * 引导页面
 */
public class GuidePageFragment extends Fragment {
    /**
     * Position in the pager, read from the arguments in onCreate; every resource choice below
     * switches on it.
     */
    private int pageIndex;
    /**
     * Page count, 5 or 6 when set by GuidePagerAdapter; it decides what page 4 shows and which
     * page is last.
     */
    private int pageTotal;
    private View backgroundView;
    private ImageButton startButton;
    private ImageView gifView;
    private ImageView contentView;
    private CheckBox installCheckBox;
    private Bitmap backgroundBitmap;
    private Bitmap contentBitmap;
    private AnimationDrawable frameAnimation;
    /**
     * Stays null if no cache is found on attach, and then every image is decoded again on each
     * use.
     */
    private BitmapCache bitmapCache = null;
    GuideFinishListener finishListener = null;
    private View.OnClickListener clickListener = new GuideButtonClickListener(this);
    private CompoundButton.OnCheckedChangeListener checkedListener =
            new GuideCheckedChangeListener(this);

    /**
     * 设置drawable
     */
    public static Drawable createPageDrawable(BitmapCache bitmapCache, int id) {
        // A hit wraps the cached bitmap; a miss decodes the resource and caches it, so the next
        // page or frame with that id skips decoding.
        Drawable drawable;
        if (bitmapCache != null && bitmapCache.getBitmap(id) != null) {
            DebugLog.log("gwtest", " mPageListener.getBitmapFromCache(id):"
                    + bitmapCache.getBitmap(id));
            drawable = new BitmapDrawable(BaseApplication.getApplication().getResources(),
                    bitmapCache.getBitmap(id));
        } else {
            Bitmap bitmap = GuideStartFragment.decodeBitmap(id);
            // The GuideStartFragment cache drops a null bitmap, so a failed decode is tried again
            // next time.
            if (bitmapCache != null) {
                bitmapCache.putBitmap(id, bitmap);
            }
            drawable = new BitmapDrawable(BaseApplication.getApplication().getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Index and total go into the arguments so they survive the pager or the system recreating the
     * fragment.
     */
    public static GuidePageFragment newInstance(int pageIndex, int pageNum) {
        GuidePageFragment pageFragment = new GuidePageFragment();
        Bundle args = new Bundle();
        args.putInt("pageIndex", pageIndex);
        args.putInt("pageTotal", pageNum);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * GIF动画实现方法,采用API中的AnimationDrawable,自定义gif图片的绘制
     */
    private void loadGifAnimation(ImageView imageView) {
        // With preloading on, frames are assembled from cached bitmaps so those preloaded by
        // GuideStartFragment are reused; otherwise the whole animation is inflated from a drawable
        // resource.
        if (DeviceUtil.shouldPreloadFrames()) {
            frameAnimation = new AnimationDrawable();
            // Every frame lasts 150 ms, so page 0 loops every 450 ms and page 3 every 300 ms.
            if (pageIndex == 0) {// 这里写第一个分页的GIF处理
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_1_1), 150);
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_1_2), 150);
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_1_3), 150);
            } else if (pageIndex == 2) {// 这里写第三个分页的GIF处理
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_3_1), 150);
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_3_2), 150);
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_3_3), 150);
            } else if (pageIndex == 3) {
                // 这里写第四个分页的GIF处理
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_4_1), 150);
                frameAnimation.addFrame(createPageDrawable(bitmapCache, R.drawable
                        .guide_gif_4_2), 150);
            }
            // 设置动画播放是否只播放一次
            frameAnimation.setOneShot(false);
        } else {
            // These casts require each resource to inflate to an AnimationDrawable; any other page
            // index leaves frameAnimation unchanged.
            if (pageIndex == 0) {
                frameAnimation = (AnimationDrawable) getDrawable(R.drawable
                        .guide_gif_animation_1);
            } else if (pageIndex == 2) {
                frameAnimation = (AnimationDrawable) getDrawable(R.drawable
                        .guide_gif_animation_2);
            } else if (pageIndex == 3) {
                frameAnimation = (AnimationDrawable) getDrawable(R.drawable
                        .guide_gif_animation_3);
            }
        }
        imageView.setImageDrawable(frameAnimation);
    }

    /**
     * 静态图片加载
     */
    public static void setBackgroundFromCache(BitmapCache bitmapCache, View imageView, int id) {
        // Same cache-or-decode path as createPageDrawable, applied as the view background; since
        // every page uses one background id, a single decode serves all pages.
        if (bitmapCache != null && bitmapCache.getBitmap(id) != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(bitmapCache
                    .getBitmap(id)));
        } else {
            Bitmap bitmap = GuideStartFragment.decodeBitmap(id);
            if (bitmapCache != null) {
                bitmapCache.putBitmap(id, bitmap);
            }
            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    public static void setImageFromCache(BitmapCache bitmapCache, ImageView imageView, int id) {
        if (bitmapCache != null && bitmapCache.getBitmap(id) != null) {
            imageView.setImageBitmap(bitmapCache.getBitmap(id));
        } else {
            Bitmap bitmap = GuideStartFragment.decodeBitmap(id);
            if (bitmapCache != null) {
                bitmapCache.putBitmap(id, bitmap);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 背景图片资源ID
     */
    public int getBackgroundResId() {
        // Indices 0 to 5 all resolve to guide_info_bg2, whatever the total; any other index gives
        // 0.
        int id = 0;
        switch (pageIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                id = R.drawable.guide_info_bg2;
                break;
            case 4:
                if (pageTotal == 5) {
                    id = R.drawable.guide_info_bg2;
                } else {
                    id = R.drawable.guide_info_bg2;
                }
        }
        return id;
    }

    public Drawable getDrawable(int id) {
        return FaceFactoryApplication.getApplication().getResources().getDrawable(id);
    }

    public void setBitmapCache(BitmapCache cache) {
        // A null argument keeps the current cache, so a failed lookup cannot clear one set
        // earlier.
        if (cache != null) {
            bitmapCache = cache;
        }
    }

    /**
     * 保存是否安装的选择
     */
    public void saveInstallChoice(boolean checked) {
        // Called on each checkbox change and once when the page view is built, so the stored
        // setting follows the checkbox.
        LogUtil.debug("GuidePageFragment", "setWhetherInstallMtxx:" + checked);
        SettingStore.getInstance().setInstallKoudai(checked);
    }

    public int getTitleResId() {
        // -1 marks an index outside 0 to 5, which makes onCreateView skip the title; page 4 takes
        // the end title with five pages and guide_info_koudai with six.
        int id = -1;
        switch (pageIndex) {
            case 0:
                id = R.drawable.guide_info_1_title;
                break;
            case 1:
                id = R.drawable.guide_info_2;
                break;
            case 2:
                id = R.drawable.guide_info_3_title;
                break;
            case 3:
                id = R.drawable.guide_info_4_title;
                break;
            case 4:
                if (pageTotal == 5) {
                    id = R.drawable.guide_info_5_title;
                } else {
                    id = R.drawable.guide_info_koudai;
                }
                break;
            case 5:
                id = R.drawable.guide_info_5_title;
                break;
        }
        return id;
    }

    public int getLayoutResId() {
        // Page 1 and unknown indices keep the normal layout; page 4 gets the end layout with five
        // pages and guide_page_koudai with six, and page 5 gets the end layout.
        int id = R.layout.guide_page_normal;
        switch (pageIndex) {
            case 0:
                id = R.layout.guide_page_gif;
                break;
            case 2:
                id = R.layout.guide_page_gif;
                break;
            case 3:
                id = R.layout.guide_page_gif;
                break;
            case 4:
                if (pageTotal == 5) {
                    id = R.layout.guide_page_end;
                } else {
                    id = R.layout.guide_page_koudai;
                }
                break;
            case 5:
                id = R.layout.guide_page_end;
                break;
        }
        return id;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GuideFinishListener, or this cast throws
        // ClassCastException.
        finishListener = (GuideFinishListener) activity;
        // The fragment with id fl_start_guide serves as the cache; if none is found, null passes
        // the cast and the field is left as it is, while a fragment there that is not a
        // BitmapCache makes the cast throw.
        setBitmapCache((BitmapCache) getFragmentManager().findFragmentById(R.id.fl_start_guide));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; without them getArguments is null and this throws.
        pageIndex = getArguments().getInt("pageIndex");
        pageTotal = getArguments().getInt("pageTotal");
    }

    /**
     * 布局的加载
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With 5 pages the last is index 4, so page 4 shows the start button; with 6 the last is
        // index 5, and page 4 gets the checkbox instead.
        boolean isLastPage = (pageIndex == pageTotal - 1);
        int layoutResId = getLayoutResId();
        DebugLog.log("GuidePageFragment", "mpageNum:" + pageIndex + " pageTotal:" + pageTotal + " resId:" +
                layoutResId);
        ViewGroup layoutRoot = (ViewGroup) inflater.inflate(layoutResId, container, false);
        backgroundView = layoutRoot.findViewById(R.id.guide_page_bg);
        setBackgroundFromCache(bitmapCache, backgroundView, getBackgroundResId());
        if (getTitleResId() != -1) {
            contentView = (ImageView) layoutRoot.findViewById(R.id.guide_page_content);
            setImageFromCache(bitmapCache, contentView, getTitleResId());
        }
        if (isLastPage) {
            startButton = (ImageButton) layoutRoot.findViewById(R.id.btn_start_app);
            startButton.setOnClickListener(clickListener);
        } else if (pageIndex == 0 || pageIndex == 2 || pageIndex == 3) {
            gifView = (ImageView) layoutRoot.findViewById(R.id.guide_page_gif);
            loadGifAnimation(gifView);
        } else if (pageIndex == 4 && pageTotal == 6) {
            installCheckBox = (CheckBox) layoutRoot.findViewById(R.id.chk_install_koudai);
            installCheckBox.setOnCheckedChangeListener(checkedListener);
            // Stores the initial state at once, because the listener only fires on later changes.
            SettingStore.getInstance().setInstallKoudai(installCheckBox.isChecked());
        }
        return layoutRoot;
    }

    /**
     * gif回收
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("GuidePageFragment", "onDestroy:~gc the bitmap: curPage:" + pageIndex);
        // contentView is set only when a title was shown; the images are detached from the views
        // here, while the bitmaps in GuideStartFragment's cache are removed by its own onDestroy.
        if (contentView != null) {
            contentView.setImageBitmap(null);
            backgroundView.setBackgroundDrawable(null);
            BitmapUtil.recycle(contentBitmap);
            BitmapUtil.recycle(backgroundBitmap);
        }
        if (frameAnimation != null) {
            // Clearing the callback keeps the animation from referring to the destroyed view.
            frameAnimation.setCallback(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (frameAnimation != null) {
            // Stops the frame loop while the page is paused; onResume starts it again.
            frameAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }
}
