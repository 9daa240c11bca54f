/*
 * Runs the pager setup once, on the first global layout, when the pager has a real height. It
 * computes the grid, then the page count and the dots. Only then does it create and set
 * PhotoPagerAdapter, so that getCount is already valid, before adding the page change listener and
 * moving to the start page. Later layout passes stop at the layoutDone check.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.ViewTreeObserver;

import com.renvozo.util.log.LogUtil;

class PhotoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoFragment fragment;

    PhotoLayoutListener(PhotoFragment photoFragment)
    {
        super();
        this.fragment = photoFragment;
    }

    @Override
    public void onGlobalLayout() {
        if (!fragment.layoutDone)
        {
            fragment.layoutDone = true;
            fragment.computeLayout();
            LogUtil.debug(PhotoFragment.logTag, "column:" + fragment.columns + " mNumLine:" + fragment.rows);

            //先更新VIEW_PAGE_COUNT，在setAdapter
            fragment.refreshPageCount();
            //需要重新添加点
            fragment.updateDots();

            fragment.pagerAdapter = new PhotoPagerAdapter(fragment, fragment.getFragmentManager());
            try
            {
                fragment.pager.setAdapter(fragment.pagerAdapter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            fragment.pager.setOnPageChangeListener(fragment.pageChangeListener);
            fragment.pager.setCurrentItem(fragment.currentPage);
        }

    }
}
