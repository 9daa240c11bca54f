package com.renvozo.facemytest1.faceselect;

import android.support.v4.view.ViewPager;

import com.renvozo.facemytest1.R;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    GuidePageChangeListener(GuideStartFragment guideStartFragment) {
        super();
        this.ouwner = guideStartFragment;
    }

    final GuideStartFragment ouwner;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < ouwner.dotViews.length; i++) {
            ouwner.dotViews[position].setBackgroundResource(R.drawable.start_guide_dot_check);
            if (position != i) {
                ouwner.dotViews[i].setBackgroundResource(R.drawable
                        .start_guide_dot_uncheck);
            }
        }
    }
}
