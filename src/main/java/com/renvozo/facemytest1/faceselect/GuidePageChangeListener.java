/*
 * Keeps the row of page indicator dots in step with the ViewPager, using the dot views held by the
 * owning GuideStartFragment.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.view.ViewPager;

import com.renvozo.facemytest1.R;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    GuidePageChangeListener(GuideStartFragment guideStartFragment) {
        super();
        this.owner = guideStartFragment;
    }

    final GuideStartFragment owner;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Needs dotViews to be built with at least position+1 entries; the selected dot gets the
        // checked image and every other dot gets the unchecked one.
        for (int i = 0; i < owner.dotViews.length; i++) {
            owner.dotViews[position].setBackgroundResource(R.drawable.start_guide_dot_check);
            if (position != i) {
                owner.dotViews[i].setBackgroundResource(R.drawable
                        .start_guide_dot_uncheck);
            }
        }
    }
}
