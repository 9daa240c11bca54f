/*
 * Deletes one material through MaterialsThemeDao in the background and, on success, reloads the
 * current fragment's data.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.album.task.BackgroundTask;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.util.log.Logger;

class DeleteMaterialTask extends BackgroundTask<MaterialInfo, Void, Boolean> {

	final MaterialsThemeActivity activity;

	DeleteMaterialTask(MaterialsThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(MaterialInfo... materials) {
		// Only the first material is deleted, and extra arguments are ignored. An empty call
		// returns false.
		if (materials.length > 0) {
			MaterialInfo material = materials[0];
			return MaterialsThemeDao.deleteMaterial(material);
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// loadData(true) runs only after a successful delete. A failure is only logged and the
		// list stays as it is.
		if (result) {
			if (activity.contentFragment != null) {
				activity.contentFragment.loadData(true);
			}
		} else {
			Logger.d("gwtest", "删除失败");
		}
	}

}
