/*
 * Callback that PhotoPageChangeListener fires after repeated overscroll at the last page.
 */
package com.renvozo.facemytest1.faceselect;

/**
 * 图片读取最后一页
 *
 */
public interface PhotoPageEndListener
{
    public void onReachEnd();
}
