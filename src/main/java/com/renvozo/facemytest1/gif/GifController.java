/*
 * init must come first, because onGifSaved attaches a GifLoadSession through its FragmentManager
 * on first use. Each sticker's work runs through session.execute and then posts a show step to the
 * main thread. That step does nothing after release, is parked in pending while paused (resume
 * replays it), and otherwise fills the bundle's view. paused and released are plain flags set by
 * pause, resume and release.
 */
package com.renvozo.facemytest1.gif;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renvozo.core.FaceProcessor;
import com.renvozo.core.GifExporter;
import com.renvozo.facemytest1.faceselect.GifViewBundle;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Composes stickers with the user's face for the chooser: on its session's worker thread it makes
 * the engine's face data for a sticker when GifCache lacks it (as ProgressActivity does), has the
 * engine export the animation, decodes it, and then shows it in the bundle's view. While paused,
 * finished stickers wait; after release they are dropped.
 */
public class GifController {

	static final String TAG = GifController.class.getSimpleName();

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Show steps that arrived while paused, kept in arrival order.
	 */
	private final ArrayList<Runnable> pending = new ArrayList<Runnable>();
	private FragmentManager fragmentManager;
	private GifLoadSession session;
	private boolean fromAdActivity;
	private boolean paused = false;
	private boolean released = false;

	public void init(FragmentManager fm, boolean fromAdActivity) {
		this.fragmentManager = fm;
		this.fromAdActivity = fromAdActivity;
	}

	public void onGifSaved(final GifViewBundle bundle, final String materialPath) {
		// A released controller or a bundle without a view starts no work and leaves the progress
		// bar untouched.
		if (released || bundle.view == null) {
			return;
		}
		if (session == null) {
			session = GifFragmentHelper.attach(fragmentManager, new GifLoadSession(bundle.view.getContext()));
		}
		bundle.item.setMaterialPath(materialPath);
		if (bundle.progressBar != null) {
			bundle.progressBar.setVisibility(View.VISIBLE);
		}
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				if (released) {
					return;
				}
				if (paused) {
					pending.add(this);
					return;
				}
				if (bundle.progressBar != null) {
					bundle.progressBar.setVisibility(View.GONE);
				}
				bundle.view.showGif(materialPath, session);
				// The item counts as decoded only when the session returns something for the path,
				// which is not the case after a failed compose.
				bundle.item.setDecodeOver(session.get(materialPath) != null);
			}
		};
		session.execute(new Runnable() {
			@Override
			public void run() {
				// Composing is skipped when session.get already returns something for this path.
				if (session.get(materialPath) == null) {
					compose(materialPath);
				}
				// Posted whether or not compose succeeded, so the progress bar is hidden either
				// way unless the controller was released.
				handler.post(show);
			}
		});
	}

	private void compose(String materialPath) {
		// Face data is keyed by file name, not full path, so two paths with the same file name
		// share one cache entry and one output file.
		String key = FileUtils.getFileName(materialPath);
		try {
			GifCache cache = GifCache.getInstance();
			if (cache.get(key) == null) {
				FaceProcessor.getInstance();
				cache.put(key, FaceProcessor.createFaceData(materialPath, key, fromAdActivity));
			}
			// The output is named after the key inside the session's work dir, so a later compose
			// of the same key overwrites it.
			String file = new File(session.getWorkDir(), key + ".gif").getPath();
			GifExporter.init();
			GifExporter.export(key, file);
			session.load(materialPath, file);
		} catch (Exception e) {
			LogUtil.error(TAG, "cannot compose " + materialPath + ": " + e);
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		// The list is copied and cleared before running, so each deferred step runs once and in
		// its original order.
		ArrayList<Runnable> ready = new ArrayList<Runnable>(pending);
		pending.clear();
		for (Runnable r : ready) {
			r.run();
		}
	}

	public void release() {
		released = true;
		// Deferred steps are dropped. Work already handed to the session still finishes, but its
		// show step returns at once.
		pending.clear();
	}
}
