/*
 * Sticker page that lists its stickers from the unpacked ad folder instead of from a theme. It
 * reuses ThemePageFragment for display and playback.
 */
package com.renvozo.facemytest1.faceselect;

import com.renvozo.util.prefs.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sticker page of ad mode: the stickers (.EFC) in the activity folder of the ad's zip
 * (EXTRA_AD_ACTIVITY_ZIP_PATH, the folder that also holds share.config), all free, shared as ad
 * stickers.
 */
public class AdFragment extends ThemePageFragment {

	public static AdFragment newInstance() {
		AdFragment fragment = new AdFragment();
		fragment.setArguments(buildArguments(0, 0, 17, null));
		return fragment;
	}

	@Override
	ArrayList loadPaths() {
		// Files are sorted by name and the first four .EFC files are kept. No saved path, or a
		// folder that can't be read, gives an empty page.
		ArrayList paths = new ArrayList();
		String zipPath = PrefsUtils.getString("EXTRA_AD_ACTIVITY_ZIP_PATH", null);
		File[] files = zipPath == null ? null : new File(zipPath, "activity").listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (int i = 0; i < files.length && paths.size() < 4; i++) {
				if (files[i].getName().endsWith(".EFC")) {
					paths.add(files[i].getPath());
				}
			}
		}
		return paths;
	}

	@Override
	boolean isFromAd() {
		return true;
	}

	/**
	 * Both methods just forward to the page's own playback clock.
	 */
	public void updateProgress(long time) {
		update(time);
	}

	public void pauseContent() {
		stop();
	}
}
