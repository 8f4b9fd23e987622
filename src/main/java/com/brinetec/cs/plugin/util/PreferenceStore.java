package com.brinetec.cs.plugin.util;

import android.content.Context;

/**
 * 按名称读写私有偏好设置中的字符串
 */
public class PreferenceStore {

	public static String getString(Context context, String prefName, String key, String defValue) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String prefName, String key, String value) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
