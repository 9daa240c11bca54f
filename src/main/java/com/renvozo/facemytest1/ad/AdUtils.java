/*
 * Helpers for the ad code: file deletion and object serialization used by AdCache, URL query
 * appending, an installed-package check, and device identifiers that are looked up once and kept
 * in static fields. Errors are logged or swallowed rather than thrown to the caller.
 */
package com.renvozo.facemytest1.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AdUtils {
	private static String deviceId = null;
	private static String macAddress = null;

	
	/**
	 * Deleting a missing file does nothing; any exception is logged, and the result of delete is
	 * not reported.
	 */
	public static void deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}


	/**
	 * Joins with & when the URL already has a query, with ? when it has none, and with nothing
	 * when it already ends in ? or &; for example /p plus x=1 gives /p?x=1, and /p?y=2 gives
	 * /p?y=2&x=1.
	 */
	public static String appendQuery(String url, String queryString) {
		if(url.contains("?")){
			if(!url.endsWith("&") && !url.endsWith("?")){
				url = url + "&" + queryString;
			}
			else{
				url = url + queryString;
			}
		}
		else{
			if(!url.endsWith("?")){
				url = url + "?" + queryString;
			}
			else{
				url = url + queryString;
			}
		}
		return url;
	}
	

	private static int counter = 0;

	/**
	 * Overwrites any existing file at savePath and returns false if creating or writing fails, for
	 * example when the parent directory does not exist, since no directory is created here.
	 */
	public static boolean saveObject(Serializable ad, String savePath) {
		ObjectOutputStream oas = null;
		try {
			File file = new File(savePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			oas = new ObjectOutputStream(fos);
			oas.writeObject(ad);
			oas.flush();
		} catch (Exception e) {
			LogUtil.logException(e);
			return false;
		} finally {
			if (oas != null) {
				try {
					oas.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	

	/**
	 * Returns 1 when the package manager finds the package and 0 when it throws
	 * NameNotFoundException.
	 */
	public static int isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if (packageInfo == null) {
			return 0;
		} else {
			return 1;
		}
	}
	

	public static String getMacAddress(Context context) {
		// Kept in a static field; the lookup runs again on later calls only while the cached value
		// is still null or empty.
		if (TextUtils.isEmpty(macAddress)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			macAddress = wifi.getConnectionInfo().getMacAddress();

			// Fall back to reading the address from sysfs
			if (TextUtils.isEmpty(macAddress)) {
				try {
					String mac = "";
					Process process = Runtime.getRuntime().exec(
							"cat /sys/class/net/wlan0/address ");
					InputStreamReader ir = new InputStreamReader(
							process.getInputStream());
					LineNumberReader input = new LineNumberReader(ir);
					while (mac != null) {
						mac = input.readLine();
						if (mac != null) {
							macAddress = mac.trim();
							break;
						}
					}
					input.close();
					process.destroy();
					LogUtil.logDebug("", "Runtime mac=" + macAddress);
				} catch (IOException ex) {

				}
			}
		}

		return macAddress;
	}

	public static String hashString(String url) {
		return com.renvozo.core.StringHasher.hash(url, 1);
	}

	public static String getDeviceId(Context context) {
		// Cached like the MAC address and queried again only while null or empty.
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}
}
