/*
 * Single callback asking the implementer to load the page at an index.
 */
package com.renvozo.facemytest1.faceselect;

public interface FacePhotoPopupInterface {

    void loadPage(int pageIndex);

}
