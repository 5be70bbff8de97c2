/*
 * Reads this app's own package name, version code and version name from the package manager.
 */
package com.gartavia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class JuHeUtils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("juhe", "", e);
			// When the lookup fails, callers still get an object, so getAppVersionCode and
			// getAppVersionName return whatever a new PackageInfo holds instead of throwing.
			return new PackageInfo();
		}
	}

	public static int getAppVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getBundleId(Context context) {
		return context.getPackageName();
	}
}
