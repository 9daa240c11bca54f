/*
 * Base list fragment that owns one ImageFetcher for its whole life. The fetcher is built in
 * onCreate, paused during flings when the subclass enables that, told to end tasks early between
 * onPause and onResume, and closed in onDestroy. Subclasses choose the cache through
 * getFetcherType and load row images with loadImage. loadImage and setLoadingImage must be called
 * only between onCreate and onDestroy, while the fetcher exists.
 */
package com.renvozo.util.ui.fetcher;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renvozo.facemytest1.bitmapfun.util.ImageFetcher;
import com.renvozo.util.bitmapfun.loader.ImageLoadListener;

/**
 * A ListFragment whose rows load their images through an ImageFetcher that lives as long as the
 * fragment, with its disk cache named after the subclass's FetcherType.
 */
public abstract class FetcherListFragment extends ListFragment {
    private ImageFetcher imageFetcher;

    protected abstract FetcherType getFetcherType();

    /** Whether the fetcher pauses while the list is flung. */
    protected abstract boolean isFetcherOptionEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows hold up to three thumbnails across the screen.
        imageFetcher = new ImageFetcher(getActivity(), getResources().getDisplayMetrics().widthPixels / 3);
        // The lowercased enum name names the cache, so NET_FETCHER uses "net_fetcher"; adding a
        // FetcherType gives it a separate cache.
        imageFetcher.addImageCache(getActivity(), getFetcherType().name().toLowerCase(), 0.25f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked once, when the view is created; the listener replaces any scroll listener
        // already set on the list.
        if (isFetcherOptionEnabled()) {
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView list, int scrollState) {
                    // Work pauses only while a fling is running and resumes on idle or touch
                    // scrolling, so the rows shown after a fling load then.
                    imageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
                }

                @Override
                public void onScroll(AbsListView list, int first, int visible, int total) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which clears the flag again.
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetcher is not used after closeCache.
        imageFetcher.closeCache();
    }

    public void setLoadingImage(int resId) {
        imageFetcher.setLoadingImage(resId);
    }

    public void loadImage(String url, ImageView imageView, ImageLoadListener listener) {
        imageFetcher.loadImage(url, imageView, listener);
    }
}
