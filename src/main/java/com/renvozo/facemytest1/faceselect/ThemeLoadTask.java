/*
 * Fetches the recommended material in doInBackground, passing whether AppConfig finds a test
 * configuration. It applies the result in onPostExecute to the fragment's header views and
 * recommendId. isFinished lets the fragment tell whether this run has completed.
 */
package com.renvozo.facemytest1.faceselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renvozo.facemytest1.MaterialsCenter.MaterialInfo;
import com.renvozo.facemytest1.MaterialsCenter.MaterialsLoader;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.util.bitmap.BitmapUtil;

/**
 * Fills the material-centre header of the theme list with the recommended theme (its cover and
 * title) and keeps its id for the material centre.
 */
class ThemeLoadTask extends AsyncTask<Void, Void, MaterialInfo> {

	final ThemeListFragment fragment;
	private final Context context;

	ThemeLoadTask(ThemeListFragment fragment) {
		this.fragment = fragment;
		// The application context is taken while the fragment is still attached, so doInBackground
		// never calls getActivity.
		this.context = fragment.getActivity().getApplicationContext();
	}

	@Override
	protected MaterialInfo doInBackground(Void... params) {
		return MaterialsLoader.fetchRecommendedMaterial(context, AppConfig.isTestConfigPresent(context.getResources()));
	}

	@Override
	protected void onPostExecute(MaterialInfo info) {
		// Nothing changes when there is no recommendation or the header image is gone.
		// storeCenterText is expected to exist whenever storeCenterGif does.
		if (info == null || fragment.storeCenterGif == null) {
			return;
		}
		Bitmap cover = BitmapUtil.loadBitmap(info.getLocalPath());
		// A cover that fails to load leaves the current image in place; the title and id are still
		// applied.
		if (BitmapUtil.isAvailable(cover)) {
			fragment.storeCenterGif.setImageBitmap(cover);
		}
		fragment.storeCenterText.setText(info.getTitle());
		fragment.recommendId = info.getMaterialId();
	}

	boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}
}
