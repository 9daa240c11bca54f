/*
 * Groups a sticker view, its loading progress bar and the item it shows; item starts non-null.
 */
package com.renvozo.facemytest1.faceselect;

import android.widget.ProgressBar;

import com.renvozo.facemytest1.gif.GifItem;
import com.renvozo.facemytest1.gif.GifMtView;

/**
 * A sticker view with its progress bar, handed to GifController to be filled.
 */
public class GifViewBundle {

	public GifMtView view;
	public ProgressBar progressBar;
	public GifItem item = new GifItem();
}
