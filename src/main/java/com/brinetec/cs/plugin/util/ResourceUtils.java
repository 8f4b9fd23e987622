package com.brinetec.cs.plugin.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称查找应用包内的资源和控件，以及插件偏好设置的读写
 */
public class ResourceUtils {

	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdentifier(Context context, String name, String type) {
		return getResourceId(context, name, type);
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getStyleId(Context context, String name) {
		return getResourceId(context, name, "style");
	}

	public static int getStyle(Context context, String name) {
		return getStyleId(context, name);
	}

	public static View inflateView(Context context, String layoutName) {
		return LayoutInflater.from(context).inflate(getResourceId(context, layoutName, "layout"), null);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View root, Context context, String name) {
		return (T) root.findViewById(getId(context, name));
	}

	public static <T extends View> T findViewByName(View root, Context context, String name) {
		return findView(root, context, name);
	}

	public static String getPreference(Context context, String prefName, String key, String defValue) {
		return PreferenceStore.getString(context, prefName, key, defValue);
	}

	public static void putPreference(Context context, String prefName, String key, String value) {
		PreferenceStore.putString(context, prefName, key, value);
	}

	public static void setPreference(Context context, String prefName, String key, String value) {
		putPreference(context, prefName, key, value);
	}

	public static String readValue(Context context, String prefName, String key, String defValue) {
		return getPreference(context, prefName, key, defValue);
	}

	/**
	 * 删除一项；最后一个参数与readValue对应，不使用
	 */
	public static void removeValue(Context context, String prefName, String key, String unused) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
