/*
 * Stores and reads strings in its own private preferences file, separate from the AiolosPrefs
 * file, with one chained commit per write.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储mac的业务类
 * 
 */
class MacAddressStore {

	public static String prefsName = "jalnoren_macaddress";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously; the returned success flag is discarded.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}
}
