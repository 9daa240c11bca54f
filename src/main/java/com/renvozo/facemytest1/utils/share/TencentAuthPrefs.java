/*
 * Static helpers that keep a Tencent login session (token, expiry time and openid) in the
 * "com_tencent_sdk_android" SharedPreferences and restore it into a Tencent instance. clearSession
 * also blanks the "get_simple_userinfo" and "list_album" strings kept through PrefsUtils under
 * "ShareData", the same store TencentRequestCallback writes to when caching is on. getAlbumList
 * returns the cached album string only when it is called again within 30 seconds.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;
import com.tencent.tauth.Tencent;

/**
 * 封装SharePreference
 */
public class TencentAuthPrefs {

	public static void clearSession(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com_tencent_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		PrefsUtils.putString("ShareData",
				"get_simple_userinfo", "");
		PrefsUtils.putString("ShareData", "list_album", "");
	}

	public static void saveSession(Context context, String token,
			long expiresTime, String openid, boolean override) {
		// With override set, everything is cleared first, including the cached request results;
		// without it only the three keys are overwritten and other entries stay.
		if (override) {
			clearSession(context);
		}
		SharedPreferences prefs = context.getSharedPreferences(
				"com_tencent_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token);
		editor.putLong("expiresTime", expiresTime);
		editor.putString("openid", openid);
		editor.commit();
	}

	public static boolean restoreSession(Context activity, Tencent tencent) {
		boolean flag = true;
		// Only an invalid session is refilled from the preferences. The result is its validity
		// after refilling, or true if it was already valid.
		if (!tencent.isSessionValid()) {
			tencent.setAccessToken(getToken(activity), getExpiresTime(activity));
			tencent.setOpenId(getOpenId(activity));
			LogUtil.log("gwtest",
					"tencent.isSessionValid():" + tencent.isSessionValid());
			flag = tencent.isSessionValid();
		}
		return flag;
	}

	public static String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com_tencent_sdk_android", Context.MODE_APPEND);
		return prefs.getString("token", "");
	}

	public static String getExpiresTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com_tencent_sdk_android", Context.MODE_APPEND);
		// The stored long is returned as a decimal string ("0" when never saved) for
		// setAccessToken.
		return "" + prefs.getLong("expiresTime", 0);
	}

	public static String getOpenId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com_tencent_sdk_android", Context.MODE_APPEND);
		return prefs.getString("openid", "");
	}

	public static String getAlbumList(Context context) {
		String value = null;
		SharedPreferences prefs = context.getSharedPreferences(
				"com_tencent_sdk_android", Context.MODE_APPEND);
		// albumQueryTime is set to now before the check, so each call restarts the 30-second
		// window. Calls at 0 s and 20 s return the cached list on the second call; a third call at
		// 55 s gets null.
		long date = prefs.getLong("albumQueryTime", 0);

		long nowDate = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("albumQueryTime", System.currentTimeMillis());
		editor.commit();

		if ((nowDate - date) > 30000L) {
			LogUtil.log("gwtest", "needToUpdate");
		} else {
			LogUtil.log("gwtest", "noNeedToUpdate");
			value = PrefsUtils.getString("ShareData",
					"list_album", null);
		}

		// null tells the caller to fetch the album list again.
		return value;
	}

}
