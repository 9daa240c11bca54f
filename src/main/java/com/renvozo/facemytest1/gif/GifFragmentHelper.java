/*
 * Keeps one GifLoadSession per fragment manager in a fragment without a view that
 * setRetainInstance keeps alive while its activity is recreated. attach finds the helper by tag,
 * or in ADDED while its add transaction is still pending, and returns the session already kept.
 * Loaders built after recreation therefore share the first session's decoded frames. clear empties
 * that session and removes the helper.
 */
package com.renvozo.facemytest1.gif;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.WeakHashMap;

/**
 * A retained fragment without a view that keeps a GifLoadSession (decoded frames and worker) of a
 * fragment manager across the recreation of its activity.
 */
public class GifFragmentHelper extends Fragment {

	static final String TAG = GifFragmentHelper.class.getSimpleName();

	/** Helpers added to a manager whose transaction may not have run yet. */
	private static final WeakHashMap<FragmentManager, GifFragmentHelper> ADDED = new WeakHashMap<FragmentManager, GifFragmentHelper>();

	GifLoadSession session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * The session kept in the manager, or the given one, which is then kept there.
	 */
	static GifLoadSession attach(FragmentManager fm, GifLoadSession session) {
		// commitAllowingStateLoss runs the add later, so a second attach before then would miss
		// the tag; the ADDED lookup stops it from adding a second helper.
		GifFragmentHelper helper = (GifFragmentHelper) fm.findFragmentByTag(TAG);
		if (helper == null) {
			helper = ADDED.get(fm);
		}
		if (helper == null) {
			helper = new GifFragmentHelper();
			fm.beginTransaction().add(helper, TAG).commitAllowingStateLoss();
			ADDED.put(fm, helper);
		}
		if (helper.session == null) {
			// Only the first session is kept: if A is already kept and B is passed in, A is
			// returned and B is never used.
			helper.session = session;
		}
		return helper.session;
	}

	/**
	 * Drops the kept session and its decoded frames.
	 */
	public static void clear(FragmentManager fm) {
		GifFragmentHelper helper = (GifFragmentHelper) fm.findFragmentByTag(TAG);
		if (helper == null) {
			helper = ADDED.get(fm);
		}
		ADDED.remove(fm);
		if (helper != null) {
			if (helper.session != null) {
				helper.session.clear();
			}
			fm.beginTransaction().remove(helper).commitAllowingStateLoss();
		}
	}
}
