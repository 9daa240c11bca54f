/*
 * Drives GifClock on Robolectric's paused main looper and records what it reports to its listener:
 * an elapsed time on each tick, and a pauseContent call for each stop or release. Ticks come every
 * 40 ms from 0, so 130 ms of idling yields 0, 40, 80 and 120.
 */
package com.renvozo.facemytest1.gif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifClockTest {

	private final ArrayList<Long> times = new ArrayList<Long>();
	private int pauses = 0;

	private final GifClockListener listener = new GifClockListener() {
		@Override
		public void updateProgress(long time) {
			times.add(time);
		}

		@Override
		public void pauseContent() {
			pauses++;
		}
	};

	@Test
	public void ticksTheElapsedTimeEveryFrameUntilStopped() {
		GifClock clock = new GifClock();
		clock.setListener(listener);
		clock.start();
		shadowOf(Looper.getMainLooper()).idleFor(130, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(0L, 40L, 80L, 120L), times);

		clock.stop();
		// The second stop adds neither a tick nor a pause, so pauses stays at 1.
		clock.stop();
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals(4, times.size());
		assertEquals(1, pauses);

		// A restart counts from zero again.
		clock.start();
		// idle runs only what is already due, here the restarted clock's first tick.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Long.valueOf(0), times.get(4));
		// release also reports a pause, raising the count to 2.
		clock.release();
		assertEquals(2, pauses);
	}
}
