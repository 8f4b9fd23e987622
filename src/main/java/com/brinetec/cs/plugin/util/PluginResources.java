package com.brinetec.cs.plugin.util;

import android.content.Context;
import android.view.View;

/**
 * 网页插件使用的按名称资源查找和偏好设置读写（与ResourceUtils相同）
 */
public class PluginResources {

	public static int getResourceId(Context context, String name, String type) {
		return ResourceUtils.getResourceId(context, name, type);
	}

	public static int getId(Context context, String name) {
		return ResourceUtils.getId(context, name);
	}

	public static int getViewId(Context context, String name) {
		return ResourceUtils.getId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return ResourceUtils.getStyleId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public static View inflateView(Context context, String layoutName) {
		return ResourceUtils.inflateView(context, layoutName);
	}

	public static View inflateLayout(Context context, String layoutName) {
		return inflateView(context, layoutName);
	}

	public static View inflate(Context context, String layoutName) {
		return inflateView(context, layoutName);
	}

	public static <T extends View> T findView(View root, Context context, String name) {
		return ResourceUtils.findView(root, context, name);
	}

	public static <T extends View> T findViewByName(View root, Context context, String name) {
		return ResourceUtils.findView(root, context, name);
	}

	public static String getString(Context context, String prefName, String key, String defValue) {
		return PreferenceStore.getString(context, prefName, key, defValue);
	}

	public static void putString(Context context, String prefName, String key, String value) {
		PreferenceStore.putString(context, prefName, key, value);
	}

	public static String readString(Context context, String prefName, String key, String defValue) {
		return getString(context, prefName, key, defValue);
	}

	public static void writeString(Context context, String prefName, String key, String value) {
		putString(context, prefName, key, value);
	}

	public static String readValue(Context context, String prefName, String key, String defValue) {
		return getString(context, prefName, key, defValue);
	}

	public static void removeValue(Context context, String prefName, String key, String unused) {
		ResourceUtils.removeValue(context, prefName, key, unused);
	}
}
