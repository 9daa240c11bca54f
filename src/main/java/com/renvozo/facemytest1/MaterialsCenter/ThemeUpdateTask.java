/*
 * Checks for new materials for MaterialsThemeActivity and passes the result to the current
 * fragment's onNetworkResult. For automatic refreshes it shows the shared progress dialog, which
 * must be dismissed afterwards.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Dialog;
import android.widget.TextView;

import com.renvozo.album.task.BackgroundTask;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AppConfig;

class ThemeUpdateTask extends BackgroundTask<Void, Void, Boolean> {

	final MaterialsThemeActivity	activity;

	public ThemeUpdateTask(MaterialsThemeActivity activity) {
		this.activity = activity;
		// The dialog is shown only for an automatic refresh on an activity that is still alive.
		// Manual refreshes run without it.
		if (!isCancelled() && activity != null && !activity.isFinishing()
				&& activity.autoRefresh) {
			// The dialog is built once and kept on the activity, so later tasks reuse it together
			// with the cancel listener attached when it was built.
			if (activity.progressDialog == null) {
				activity.progressDialog = new Dialog(activity,
						R.style.progressdialog);
				activity.progressDialog
						.setContentView(R.layout.mtprogress_dialog_view);
				activity.progressDialog.setCanceledOnTouchOutside(false);
				TextView text = (TextView) activity.progressDialog
						.findViewById(R.id.txt_progress);
				text.setText("正在更新中...");
				activity.progressDialog
						.setOnCancelListener(new UpdateCancelListener(this,
								activity));
			}
			activity.progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The test-config flag is read from the activity's resources and passed through to
		// MaterialsLoader.
		return MaterialsLoader.hasNewMaterials(activity, AppConfig.isTestConfigPresent(activity.getResources()));
	}

	// 更新完成
	@Override
	protected void onPostExecute(Boolean result) {
		// A cancelled task or a finishing activity returns early, leaving the dialog and the
		// fragment untouched.
		if (isCancelled() || activity == null || activity.isFinishing()) {
			return;
		}
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		if (activity.contentFragment != null)
			activity.contentFragment.onNetworkResult(result);
	}

}
