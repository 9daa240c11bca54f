/*
 * Keeps the page dots or the counter in step with the pager, and detects repeated pulls past the
 * last page. onPageScrolled counts the calls that arrive while resting exactly on the last page
 * with zero offset. Any offset, or any other page, resets the count.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.view.ViewPager;

import com.renvozo.facemytest1.R;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoFragment fragment;

    private int overscrollCount;

    PhotoPageChangeListener(PhotoFragment photoFragment)
    {
        super();
        this.fragment = photoFragment;
        overscrollCount = 0;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (fragment.pageCount - 1 == position)
        {
            if (positionOffset != 0 || positionOffsetPixels != 0)
            {
                //超出部分被重置为0
                overscrollCount = 0;
            }
            else
            {
                // The check runs before the increment, so with 3 pages the listener first fires on
                // the fifth such call in a row (count 4 > 3), and then fires on every call after
                // that.
                if (overscrollCount > fragment.pageCount && fragment.pageEndListener != null)
                {
                    fragment.pageEndListener.onReachEnd();
                }
                overscrollCount++;
            }
        }
        else
        {
            overscrollCount = 0;
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // With more than 10 pages the counter text is updated, otherwise the dots are recolored;
        // currentPage only changes when that view exists.
        if (fragment.pageCount > 10)
        {
            //更新页面
            if (fragment.pageIndicator != null)
            {
                fragment.currentPage = position;
                fragment.pageIndicator.setText((fragment.currentPage + 1) + "/" + fragment.pageCount);
            }
        }
        else
        {
            if (fragment.dots != null)
            {
                fragment.currentPage = position;
                for (int i = 0; i < fragment.dots.length; i++)
                {
                    fragment.dots[position].setBackgroundResource(R.drawable.guide_dot_check);
                    if (position != i)
                    {
                        fragment.dots[i].setBackgroundResource(R.drawable.guide_dot_uncheck);
                    }
                }
            }
        }

    }
}
