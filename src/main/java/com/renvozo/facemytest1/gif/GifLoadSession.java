/*
 * Owns one worker thread and an LRU map from path to decoded GifDecoder. GifLoader queues decode
 * tasks with execute and reads or fills the map with get and load.
 */
package com.renvozo.facemytest1.gif;

import android.content.Context;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The decoder side of one loader: decodes GIF files on its worker thread and keeps the decoded
 * frames, by path, as long as memory allows. GifFragmentHelper keeps it across the recreation of
 * the activity.
 */
public class GifLoadSession {

	private final File workDir;
	private final LruCache<String, GifDecoder> decoded;
	/**
	 * One daemon thread runs tasks in the order they are queued, so decodes never overlap and the
	 * thread does not keep the process alive.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GifLoadSession");
			thread.setDaemon(true);
			return thread;
		}
	});

	public GifLoadSession(Context context) {
		workDir = new File(context.getCacheDir(), "gif");
		// The budget is a quarter of the heap in bytes, capped at Integer.MAX_VALUE; with a 256 MB
		// heap, frames whose byteCount adds up to 64 MB fit before the least recently used entries
		// are evicted.
		decoded = new LruCache<String, GifDecoder>((int) Math.min(Integer.MAX_VALUE,
				Runtime.getRuntime().maxMemory() / 4)) {
			@Override
			protected int sizeOf(String key, GifDecoder value) {
				return value.byteCount();
			}
		};
	}

	GifDecoder get(String key) {
		return key == null ? null : decoded.get(key);
	}

	/**
	 * Decodes the GIF file and keeps its frames under key.
	 */
	GifDecoder load(String key, String file) throws IOException {
		GifDecoder decoder = GifDecoder.decode(file);
		decoded.put(key, decoder);
		return decoder;
	}

	/** Where rendered animations are written before they are decoded. */
	File getWorkDir() {
		workDir.mkdirs();
		return workDir;
	}

	void execute(Runnable task) {
		worker.execute(task);
	}

	void clear() {
		decoded.evictAll();
	}
}
