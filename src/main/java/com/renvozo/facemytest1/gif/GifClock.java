/*
 * A Runnable posted to a main-looper Handler. start records the uptime and posts it, and each run
 * reports the elapsed time and reposts itself while running is set. start and stop do nothing when
 * the clock is already in that state.
 */
package com.renvozo.facemytest1.gif;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The animation clock that the GIF views are drawn by. While started it tells its
 * listener, on the main thread every FRAME_INTERVAL ms, the time elapsed since start; stop tells
 * the listener once that the content is paused.
 */
public class GifClock implements Runnable {

	static final long FRAME_INTERVAL = 40;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GifClockListener listener;
	private long startTime;
	private boolean running = false;

	public void setListener(GifClockListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (!running) {
			running = true;
			// Elapsed time restarts from 0 on every start, so a stopped clock does not resume
			// where it left off.
			startTime = SystemClock.uptimeMillis();
			handler.post(this);
		}
	}

	public void stop() {
		if (running) {
			running = false;
			// Removes the queued tick; run also checks running, so a tick already in flight
			// reports nothing.
			handler.removeCallbacks(this);
			if (listener != null) {
				listener.pauseContent();
			}
		}
	}

	/**
	 * Stops the clock and drops the listener.
	 */
	public void release() {
		stop();
		listener = null;
	}

	@Override
	public void run() {
		if (running) {
			if (listener != null) {
				listener.updateProgress(SystemClock.uptimeMillis() - startTime);
			}
			// The repost follows the listener call, so ticks come at least 40 ms apart and the gap
			// grows when the listener is slow.
			handler.postDelayed(this, FRAME_INTERVAL);
		}
	}
}
