/*
 * Static helpers that read and write boolean and string values in one private SharedPreferences
 * file. Every key in the app's configuration shares that file, including the encrypted values
 * DesUtil reads.
 */
package com.quarirex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置数据(SharedPreferences)
 */
public class ConfigurationData {
	private static final String FILE_NAME = "configuration_data";

	public static boolean readSpDataBoolean(Context context, String strKey, boolean defaultValue) {
		// Returns defaultValue when the key is missing.
		return sp(context).getBoolean(strKey, defaultValue);
	}

	public static void saveSpDataBoolean(Context context, String strKey, boolean value) {
		// commit writes synchronously before returning; its success result is discarded.
		sp(context).edit().putBoolean(strKey, value).commit();
	}

	public static String readSpDataString(Context context, String strKey, String defaultValue) {
		return sp(context).getString(strKey, defaultValue);
	}

	public static void saveSpDataString(Context context, String strKey, String value) {
		sp(context).edit().putString(strKey, value).commit();
	}

	private static SharedPreferences sp(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
