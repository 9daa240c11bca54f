/*
 * Fetches the update JSON on a plain thread and posts the text to the main thread. There it is
 * parsed and stored, together with any share texts, in the default preferences, and the newer
 * version is offered or the user is told there is none. A failed request yields an empty string,
 * which the JSON parser rejects, so the failure toast shows. showUpdate and checkUpdate call each
 * other only through isNewer, so an unneeded offer turns into one server check rather than a loop.
 */
package com.renvozo.facemytest1.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.library.net.HttpFactory;
import com.renvozo.library.net.HttpUtil;
import com.renvozo.library.net.core.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update check against the app's server and the update offer. The server's answer, a JSON object
 * {versionCode, versionName, url, message[, sinaShareText, qzoneShareText]}, is kept in the default
 * preferences, with the share texts the share screens fall back to.
 */
public class PushManager {

	public static final String SINA_SHARE_TEXT_KEY = "push_sina_share_text";
	public static final String QZONE_SHARE_TEXT_KEY = "push_qzone_share_text";
	static final String UPDATE_URL = "http://expression.example/json/update_android.json";
	static final String UPDATE_TEST_URL = "http://expression.test.example/json/update_android_test.json";

	private final Context context;
	/**
	 * The handler uses the main looper, so the dialog and toasts are shown from the UI thread
	 * whatever thread checkUpdate ran on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private PushManager(Context context) {
		this.context = context;
	}

	/**
	 * The context shows the dialogs and toasts, so each caller passes its own activity.
	 */
	public static PushManager getInstance(Context context) {
		return new PushManager(context);
	}

	/**
	 * Asks the server for the newest version off the UI thread, then offers it when it is newer than
	 * this build, or says there is none.
	 */
	public void checkUpdate(final boolean isTest) {
		new Thread() {
			@Override
			public void run() {
				// isTest picks the test address; showUpdate derives it from
				// AppConfig.isTestConfigPresent.
				ResultMessage result = HttpFactory.getHttpGetUtil().syncGetString(context,
						isTest ? UPDATE_TEST_URL : UPDATE_URL, new HttpUtil.HttpHandlerCallBack());
				final String json = result.getResult() == ResultMessage.SUCCESS ? (String) result.getData() : "";
				handler.post(new Runnable() {
					@Override
					public void run() {
						onUpdateInfo(json);
					}
				});
			}
		}.start();
	}

	void onUpdateInfo(String json) {
		JSONObject info;
		try {
			info = new JSONObject(json);
		} catch (JSONException e) {
			Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(AppConfig.UPDATE_INFO_KEY, json);
		// Share texts are written only when present, so an answer without them keeps the stored
		// ones.
		if (info.has("sinaShareText")) {
			editor.putString(SINA_SHARE_TEXT_KEY, info.optString("sinaShareText"));
		}
		if (info.has("qzoneShareText")) {
			editor.putString(QZONE_SHARE_TEXT_KEY, info.optString("qzoneShareText"));
		}
		// commit writes synchronously, before the dialog or toast appears.
		editor.commit();
		if (isNewer(info)) {
			showUpdate(info);
		} else {
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True when info names a version above this build's versionCode.
	 */
	static boolean isNewer(JSONObject info) {
		// A missing versionCode reads as 0, and a null info is never newer; for example, 15
		// against a build of 14 brings up the offer.
		return info != null && info.optInt("versionCode") > AppConfig.getInstance().getVersionCode();
	}

	/**
	 * Offers the newer version in info; "update" opens its page, where the download starts. Without
	 * a newer version known, asks the server first.
	 */
	public void showUpdate(JSONObject info) {
		if (!isNewer(info)) {
			checkUpdate(AppConfig.isTestConfigPresent(context.getResources()));
			return;
		}
		// url is read here, so the click handler opens the page that was offered.
		final String url = info.optString("url");
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.optString("versionName"))
				.setMessage(info.optString("message"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, WebviewActivity.class);
						intent.putExtra(WebviewActivity.EXTRA_URL, url);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
