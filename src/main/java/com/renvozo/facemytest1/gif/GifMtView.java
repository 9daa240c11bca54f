/*
 * Adds no behaviour to GifView; its two constructors only pass their arguments through, so only
 * the type tells it apart.
 */
package com.renvozo.facemytest1.gif;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The GifView that shows a sticker composed with the user's face (see GifController).
 */
public class GifMtView extends GifView {

	public GifMtView(Context context) {
		super(context);
	}

	public GifMtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
