/*
 * Declares a single no-argument callback, onEndReached, with no return value.
 */
package com.renvozo.facemytest1.faceselect;

public interface PageEndListener {

	public void onEndReached();
}
