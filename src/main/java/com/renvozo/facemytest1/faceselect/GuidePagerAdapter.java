/*
 * Feeds the guide ViewPager a new GuidePageFragment for each position and reads the page count
 * from the owning GuideStartFragment every time it is asked, so pageCount should be settled before
 * this adapter is set.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class GuidePagerAdapter extends FragmentStatePagerAdapter {

    public GuidePagerAdapter(GuideStartFragment guideStartFragment, FragmentManager
            supportFragmentManager) {
        super(supportFragmentManager);
        owner = guideStartFragment;
    }

    final GuideStartFragment owner;

    @Override
    public int getCount() {
        return owner.pageCount;
    }

    @Override
    public Fragment getItem(final int position) {
        return GuidePageFragment.newInstance(position, owner.pageCount);
    }
}
