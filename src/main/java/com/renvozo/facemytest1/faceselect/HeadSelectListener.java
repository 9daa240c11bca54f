/*
 * Told the index and file path of the head just tapped.
 */
package com.renvozo.facemytest1.faceselect;

/**
 * Host of the head-select fragment (HeadSelectFragment): shows the chosen head over the preview.
 */
public interface HeadSelectListener {

    void showHeadImage(int headId, String path);
}
