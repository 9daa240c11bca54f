/*
 * Checks the running device's Build.MODEL against one fixed model string.
 */
package com.renvozo.facemytest1.utils;

import android.os.Build;

public class DeviceUtils {
	private static final String TAG = DeviceUtils.class.getSimpleName();

	public static boolean isGt5830iModel() {
		return Build.MODEL.equals("GT-S5830i");
	}
}
