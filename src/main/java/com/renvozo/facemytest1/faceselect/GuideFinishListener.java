/*
 * Callback the host activity implements to learn that the guide has ended.
 */
package com.renvozo.facemytest1.faceselect;

public interface GuideFinishListener {
    public void onGuideFinished();
}
