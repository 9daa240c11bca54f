/*
 * A single callback, onUpdate, that takes and returns nothing.
 */
package com.renvozo.facemytest1.faceselect;

public interface PhotoFragmentInfoListener {
    void onUpdate();
}
