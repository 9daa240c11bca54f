/*
 * Shows one decoded animation: showGif takes the session's decoder for a path, setFrameTime moves
 * the clock, and render draws the frame for that time. When the session holds no decoder for the
 * path, render draws nothing and the image stays as it was.
 */
package com.renvozo.facemytest1.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the frame of a decoded GIF for the animation clock's time.
 */
public class GifView extends ImageView {

	private GifCache gifCache;
	private GifDecoder animation;
	private Bitmap shownFrame;
	private long frameTime;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With a cache set, showGif shows only files that the cache holds as loaded.
	 */
	public void setGifCache(GifCache gifCache) {
		this.gifCache = gifCache;
	}

	public void showGif(String path, GifLoadSession session) {
		if (gifCache != null && gifCache.get(path) == null) {
			return;
		}
		animation = session.get(path);
		render();
	}

	public void setFrameTime(long time) {
		frameTime = time;
		render();
	}

	/**
	 * Draws the frame for the last clock time.
	 */
	public void render() {
		if (animation != null) {
			Bitmap frame = animation.getFrame(frameTime);
			// Frames are compared by identity, so a clock tick that stays within the same frame
			// does not set the bitmap again.
			if (frame != shownFrame) {
				shownFrame = frame;
				setImageBitmap(frame);
			}
		}
	}

	/**
	 * Lets go of the frame shown; the next clock time draws again.
	 */
	public void release() {
		shownFrame = null;
		setImageDrawable(null);
	}
}
