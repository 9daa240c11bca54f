/*
 * Lets subclasses reject repeated clicks: isRapidClick reports whether less than 600 ms have
 * passed since the time stored by recordClickTime.
 */
package com.renvozo.facemytest1.faceselect;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment
{
    protected long lastClickTime;
    /**
     * Example: a last click at 1000 ms and a check at 1500 ms gives a diff of 500, so the result
     * is true. lastClickTime starts at 0, so the first check returns false.
     */
    protected boolean isRapidClick() {
        boolean ret = false;
        synchronized(this)
        {
            long cur = System.currentTimeMillis();
            long diff = cur - lastClickTime;
            if(diff < 600)
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        return ret;
    }

    protected void recordClickTime()
    {
        synchronized (this)
        {
            lastClickTime = System.currentTimeMillis();
        }
    }

}
