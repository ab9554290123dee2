/*
 * Thin static wrappers that read and write string, long and boolean values in the private
 * preferences file named by prefsName, reopening it through getPrefs on every call.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over a single private preferences file.
 */
class AiolosPrefs {

	// 偏好存储文件名
	public static String prefsName = "jalnoren_aiolos";

	/**
	 * prefsName is public and mutable, so changing it sends every later read and write to a
	 * different file.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a read right after sees the new value;
		// its success flag is ignored.
		editor.commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public static void saveLong(Context context, String key, long value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getPrefs(context).getLong(key, defaultValue);
	}

	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed for
	 * putBoolean.
	 */
	public static void saveBoolean(Context context, String key, Boolean value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPrefs(context).getBoolean(key, defaultValue);
	}
	
}
