/*
 * A process-wide singleton whose two HashMaps are guarded by the instance lock, so worker threads
 * and the main thread can share it. put ignores a null key or value, while putSavedPath stores
 * whatever it gets. save flattens both maps into a Bundle, and restore merges them back without
 * replacing entries made since.
 */
package com.renvozo.facemytest1.gif;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-process store of the GIF data. Keys are a sticker's file name (the engine's face data,
 * written by ProgressActivity and GifController) or a loaded file's full path ({width, height,
 * duration}, written by GifLoader). It also maps a sticker path to the file it was exported to.
 * save and restore carry both maps across the recreation of the activity.
 */
public class GifCache {

	private static final String KEY_DATA_KEYS = "GifCache.keys";
	/**
	 * Prefix for each data entry; the Bundle key is this string followed by the entry's own key.
	 */
	private static final String KEY_DATA = "GifCache.data.";
	private static final String KEY_SAVED_FROM = "GifCache.savedFrom";
	private static final String KEY_SAVED_TO = "GifCache.savedTo";

	private static final GifCache INSTANCE = new GifCache();

	private final HashMap<String, int[]> data = new HashMap<String, int[]>();
	private final HashMap<String, String> savedPaths = new HashMap<String, String>();

	GifCache() {
	}

	public static GifCache getInstance() {
		return INSTANCE;
	}

	public synchronized int[] get(String key) {
		return data.get(key);
	}

	public synchronized void put(String key, int[] value) {
		if (key != null && value != null) {
			data.put(key, value);
		}
	}

	/**
	 * The key itself when data is held for it, else null.
	 */
	public synchronized String findCached(String key) {
		// Lets callers test for cached data without fetching the array.
		return data.containsKey(key) ? key : null;
	}

	public synchronized void putSavedPath(String gifPath, String savePath) {
		savedPaths.put(gifPath, savePath);
	}

	public synchronized String getSavedPath(String gifPath) {
		return savedPaths.get(gifPath);
	}

	public synchronized void save(Bundle outState) {
		ArrayList<String> keys = new ArrayList<String>(data.keySet());
		outState.putStringArrayList(KEY_DATA_KEYS, keys);
		for (String key : keys) {
			// The key list is written first so that restore knows which prefixed entries to read.
			outState.putIntArray(KEY_DATA + key, data.get(key));
		}
		// Both lists come from the same HashMap under the lock, so keySet and values iterate in
		// matching order and index i of one pairs with index i of the other.
		outState.putStringArrayList(KEY_SAVED_FROM, new ArrayList<String>(savedPaths.keySet()));
		outState.putStringArrayList(KEY_SAVED_TO, new ArrayList<String>(savedPaths.values()));
	}

	/**
	 * Adds what save wrote; entries already held stay as they are.
	 */
	public synchronized void restore(Bundle savedState) {
		ArrayList<String> keys = savedState.getStringArrayList(KEY_DATA_KEYS);
		if (keys != null) {
			for (String key : keys) {
				int[] value = savedState.getIntArray(KEY_DATA + key);
				// Data computed since the save wins, and a missing array is skipped.
				if (!data.containsKey(key) && value != null) {
					data.put(key, value);
				}
			}
		}
		ArrayList<String> from = savedState.getStringArrayList(KEY_SAVED_FROM);
		ArrayList<String> to = savedState.getStringArrayList(KEY_SAVED_TO);
		if (from != null && to != null) {
			// Pairs are matched by index; if one list is longer, its extra entries are ignored.
			for (int i = 0; i < from.size() && i < to.size(); i++) {
				if (!savedPaths.containsKey(from.get(i))) {
					savedPaths.put(from.get(i), to.get(i));
				}
			}
		}
	}
}
