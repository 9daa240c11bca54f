package com.renvozo.facemytest1.gif;

/**
 * Listener of the animation clock (GifClock).
 */
public interface GifClockListener {

	/**
	 * Called on the main thread on every tick with the ms elapsed since the clock started.
	 */
	void updateProgress(long time);

	/**
	 * Called once when the clock stops.
	 */
	void pauseContent();
}
