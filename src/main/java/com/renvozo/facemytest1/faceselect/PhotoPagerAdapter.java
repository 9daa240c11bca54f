/*
 * Builds one PhotoPageFragment per page under PhotoFragment's child fragment manager. getCount
 * reads pageCount directly, so refreshPageCount must notify after changing it. getItem passes the
 * current row count and both transaction strings, and records each new page in the fragments map.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renvozo.util.log.LogUtil;

class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    final PhotoFragment fragment;

    public PhotoPagerAdapter(PhotoFragment photoFragment, FragmentManager fragmentmanager)
    {
        super(photoFragment.getChildFragmentManager());
        this.fragment = photoFragment;
    }

    @Override
    public int getCount()
    {
        return fragment.pageCount;
    }

    @Override
    public Fragment getItem(int i)
    {
        LogUtil.debug(PhotoFragment.logTag, "getItem");
        PhotoPageFragment fragment = PhotoPageFragment.newInstance(i,
                this.fragment.rows, this.fragment.wxTransaction, this.fragment.awTransaction);
        this.fragment.fragments.put(i, fragment);
        return fragment;
    }
}
