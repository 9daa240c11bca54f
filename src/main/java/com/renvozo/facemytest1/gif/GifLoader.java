/*
 * Runs each load as a task on the session's single worker, which decodes the file unless the
 * session already holds it and records its size and duration in GifCache. The task then posts a
 * completion step to the main thread. That step hides the progress bar and, unless the loader is
 * paused, calls the callback; while paused it parks itself in pending, and setPaused(false) runs
 * it again. init must run before loadGif, because loadGif uses the session.
 */
package com.renvozo.facemytest1.gif;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.renvozo.util.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads .gif and .mtg files off the main thread: decodes them into its session, enters {width,
 * height, duration} in GifCache under the full path, shows the progress bar until done, then
 * calls the callback. While paused, finished loads wait and are handed on when resumed.
 */
public class GifLoader {

	static final String TAG = GifLoader.class.getSimpleName();

	private final Handler handler;
	private GifLoadSession session;
	private boolean paused = false;
	private final ArrayList<Runnable> pending = new ArrayList<Runnable>();

	public GifLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void init(FragmentManager fm, GifLoadSession session) {
		this.session = GifFragmentHelper.attach(fm, session);
	}

	public void loadGif(Object path, final GifView view, final ProgressBar progressBar,
			final GifLoadCallback callback) {
		final String file = String.valueOf(path);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		final Runnable done = new Runnable() {
			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (paused) {
					pending.add(this);
				} else if (callback != null && getGifCache().get(file) != null) {
					callback.onLoadCompleted(view);
				}
			}
		};
		session.execute(new Runnable() {
			@Override
			public void run() {
				GifDecoder decoder = session.get(file);
				try {
					if (decoder == null) {
						decoder = session.load(file, file);
					}
					getGifCache().put(file, new int[] { decoder.width, decoder.height, decoder.duration });
				} catch (IOException e) {
					LogUtil.error(TAG, "cannot load " + file + ": " + e);
				}
				handler.post(done);
			}
		});
	}

	public GifCache getGifCache() {
		return GifCache.getInstance();
	}

	public GifLoadSession getDecoder() {
		return session;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// The loop runs a copy, so a callback that pauses again can add to pending without
			// disturbing the loop.
			ArrayList<Runnable> ready = new ArrayList<Runnable>(pending);
			pending.clear();
			for (Runnable r : ready) {
				r.run();
			}
		}
	}
}
