/*
 * Checks that GifCache entries and saved paths written into a Bundle survive a trip through a
 * Parcel, as on activity recreation. It also checks that restore merges the saved entries into a
 * cache that already holds some, and that an entry already present wins over a saved one with the
 * same key.
 */
package com.renvozo.facemytest1.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifCacheTest {

	@Test
	public void keepsFaceDataAndSavedPathsAcrossRecreation() {
		GifCache cache = new GifCache();
		cache.put("dt01_00.EFC", new int[] { 1, 2, 3 });
		cache.putSavedPath("/t/theme1/dt01_00.EFC", "/e/1.mtg");
		Bundle state = new Bundle();
		cache.save(state);
		// Writing the Bundle to a Parcel and reading it back forces every saved value to be
		// marshalled, so values that only live as in-process object references would be lost here.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);

		GifCache restored = new GifCache();
		// This entry is put before restore and is still there on the last assert, so restore adds
		// to the cache rather than clearing it.
		restored.put("dt01_01.EFC", new int[] { 9 });
		restored.restore(restoredState);
		assertArrayEquals(new int[] { 1, 2, 3 }, restored.get("dt01_00.EFC"));
		// findCached returns the key itself for a held entry and null for one never put.
		assertEquals("dt01_00.EFC", restored.findCached("dt01_00.EFC"));
		assertNull(restored.findCached("dt01_02.EFC"));
		assertEquals("/e/1.mtg", restored.getSavedPath("/t/theme1/dt01_00.EFC"));
		assertArrayEquals(new int[] { 9 }, restored.get("dt01_01.EFC"));
	}

	@Test
	public void restoreKeepsWhatIsAlreadyHeld() {
		GifCache old = new GifCache();
		old.put("k", new int[] { 1 });
		Bundle state = new Bundle();
		old.save(state);
		GifCache current = new GifCache();
		current.put("k", new int[] { 2 });
		// The saved value 1 for "k" does not overwrite the held value 2.
		current.restore(state);
		assertArrayEquals(new int[] { 2 }, current.get("k"));
	}
}
