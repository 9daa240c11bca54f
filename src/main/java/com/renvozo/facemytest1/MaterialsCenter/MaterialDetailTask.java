/*
 * Fetches one material's details by id under a progress dialog, parses the JSON and hands the
 * MaterialInfo to the callback on the UI thread.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Activity;
import android.content.Context;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.util.log.Logger;
import com.renvozo.util.net.NetClient;
import com.renvozo.util.widget.ProgressDialogTask;
import com.renvozo.widget.ToastUtils;

import java.util.HashMap;

final class MaterialDetailTask extends ProgressDialogTask {

	final MaterialCallback	callback;
	final Activity			activity;
	final MaterialInfo		material;

	MaterialDetailTask(Context context,
			boolean cancelable,
			String message,
			MaterialInfo material,
			MaterialCallback callback,
			Activity activity) {
		super(context, cancelable, message);
		this.material = material;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public void process() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", material.getMaterialId());
		String jsonStr = NetClient.getInstance().get("http://content.example/materials/show", paramsMap);
		// The get call blocks, so the cancelled flag set by CancelRequestThread is checked only
		// after it returns. Resetting the flag here means the cancel affects only this one request
		// and not the next.
		if (MaterialsLoader.detailRequestCancelled) {
			MaterialsLoader.detailRequestCancelled = false;
		} else {// 没有被取消请求的情况下
			Logger.d("gwtest", "jsonStr:" + jsonStr);
			// The local material shadows the field: the field supplies the id, and this parsed
			// result is what gets delivered.
			MaterialInfo material = MaterialsThemeDao.parseThemeJson(jsonStr);
			if (callback != null) {
				if (material != null) {
					// The parsed result is delivered through runOnUiThread, because process may
					// run off the UI thread.
					MaterialDeliveryRunnable deliveryRunnable = new MaterialDeliveryRunnable(this, material);
					activity.runOnUiThread(deliveryRunnable);
				} else {
					// A null parse shows an error toast, but only when a callback was given.
					ToastUtils.show(activity.getString(R.string.material_toast_download_error1));
				}
			}
		}
	}
}
