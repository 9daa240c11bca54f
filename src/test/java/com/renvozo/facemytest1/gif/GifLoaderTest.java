/*
 * Exercises GifLoader end to end. It decodes a GIF file off the main thread while a ProgressBar is
 * shown, stores width, height and total duration in its GifCache, hides the progress and calls
 * back with the GifView. A GifView given that cache and the loader's decoder then draws the frame
 * for a clock time. Further tests cover a file that cannot be decoded and a paused loader that
 * holds its callback until resumed. Each test calls init with the activity's support
 * FragmentManager and a GifLoadSession before loadGif.
 */
package com.renvozo.facemytest1.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifLoaderTest {

	/**
	 * 8x8, two frames: all red for 100 ms, then for 200 ms the left half blue over a transparent
	 * right half (disposal "leave in place", so the right stays red).
	 */
	private static final String GIF = "R0lGODlhCAAIAPEAAP8AAAAA/wD/AP///yH5BAQKAAAALAAAAAAIAAgAAAIGhI+py+1dACH5BAUUAAMALAAAAAAIAAgAAAINjDM5h8q6DnxOVjNtKgA7";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Built through setup() so the activity is resumed; it supplies both the Context and the
	 * FragmentManager the loader is initialised with.
	 */
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	private ImageView loaded;

	private String write(String name, byte[] data) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}

	/**
	 * The result arrives on the main looper from another thread, so this sleeps and drains the
	 * looper in 10 ms steps until the progress leaves VISIBLE. It gives up after 200 rounds (about
	 * 2 s), so a hung load fails the assertions instead of hanging the run.
	 */
	private void load(GifLoader loader, String path, GifView view, ProgressBar progress) throws Exception {
		// Cleared so a callback from an earlier load cannot pass this one's assertions.
		loaded = null;
		loader.loadGif(path, view, progress, new GifLoadCallback() {
			@Override
			public void onLoadCompleted(ImageView v) {
				loaded = v;
			}
		});
		// loadGif must show the progress synchronously, before any background work is done.
		assertEquals(View.VISIBLE, progress.getVisibility());
		for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads row 1 of the bitmap now shown; x 1 lies in the left half and x 6 in the right half of
	 * the 8-pixel-wide image.
	 */
	private int pixel(GifView view, int x) {
		Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return frame.getPixel(x, 1);
	}

	@Test
	public void loadsAGifOffTheMainThreadAndDrawsTheFrameForTheClockTime() throws Exception {
		String path = write("a.mtg", Base64.decode(GIF, Base64.DEFAULT));
		GifLoader loader = new GifLoader(activity);
		loader.init(activity.getSupportFragmentManager(), new GifLoadSession(activity));
		GifView view = new GifView(activity);
		ProgressBar progress = new ProgressBar(activity);
		load(loader, path, view, progress);

		assertEquals(View.GONE, progress.getVisibility());
		assertSame(view, loaded);
		// 8, 8, 300 are width, height and total duration, the 100 ms and 200 ms frames added
		// together.
		assertArrayEquals(new int[] { 8, 8, 300 }, loader.getGifCache().get(path));

		view.setGifCache(loader.getGifCache());
		view.showGif(path, loader.getDecoder());
		assertEquals(0xFFFF0000, pixel(view, 6));
		// 150 ms falls inside the second frame (100 to 300 ms): the left half is blue and the
		// right keeps the first frame's red.
		view.setFrameTime(150);
		assertEquals(0xFF0000FF, pixel(view, 1));
		assertEquals(0xFFFF0000, pixel(view, 6));
		// 350 ms is past the 300 ms total, and the pixel is red again, as 350 taken modulo 300
		// gives 50, inside the first frame.
		view.setFrameTime(350);
		assertEquals(0xFFFF0000, pixel(view, 1));
	}

	@Test
	public void aDamagedFileEndsTheProgressWithoutCallback() throws Exception {
		// Two bytes that are not a GIF: the progress still ends, but no callback runs and nothing
		// is cached for the path.
		String path = write("b.gif", new byte[] { 'n', 'o' });
		GifLoader loader = new GifLoader(activity);
		loader.init(activity.getSupportFragmentManager(), new GifLoadSession(activity));
		ProgressBar progress = new ProgressBar(activity);
		load(loader, path, new GifView(activity), progress);
		assertEquals(View.GONE, progress.getVisibility());
		assertNull(loaded);
		assertNull(loader.getGifCache().get(path));
	}

	@Test
	public void aPausedLoaderHandsOnWhenResumed() throws Exception {
		String path = write("c.gif", Base64.decode(GIF, Base64.DEFAULT));
		GifLoader loader = new GifLoader(activity);
		loader.init(activity.getSupportFragmentManager(), new GifLoadSession(activity));
		// While paused, the load still finishes and the progress hides, but the callback is held;
		// setPaused(false) delivers it synchronously, as the assert straight after shows.
		loader.setPaused(true);
		GifView view = new GifView(activity);
		load(loader, path, view, new ProgressBar(activity));
		assertNull(loaded);
		loader.setPaused(false);
		assertSame(view, loaded);
	}
}
