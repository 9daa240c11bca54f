/*
 * Takes the folder paths as a raw list of Strings and deletes each folder in list order. Only
 * after all deletes does it call MaterialsThemeDao.getDownloadedMaterialPaths(true).
 */
package com.renvozo.facemytest1.faceselect;

import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;

import java.util.ArrayList;

/**
 * Repairs downloaded themes whose folder is incomplete: the folders are deleted and the downloaded
 * zips extracted again. The list shows them on its next reload.
 */
class ThemeDownloadTask implements Runnable {

	final ThemeListFragment fragment;
	final ArrayList dirPaths;

	ThemeDownloadTask(ThemeListFragment fragment, ArrayList dirPaths) {
		this.fragment = fragment;
		this.dirPaths = dirPaths;
	}

	@Override
	public void run() {
		for (int i = 0; i < dirPaths.size(); i++) {
			FileUtils.deleteDirectoryByPath((String) dirPaths.get(i));
		}
		// This must follow the loop; calling it before the deletes would let the loop remove
		// freshly extracted folders.
		MaterialsThemeDao.getDownloadedMaterialPaths(true);
	}
}
