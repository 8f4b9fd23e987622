/*
 * Stores and reads typed values in one private SharedPreferences file chosen at startup, through
 * static methods that share a single preferences handle. init must run first, because every method
 * except contains and getCacheFlag uses that handle and throws NullPointerException without it.
 * Reads pick the typed getter from the requested Class and turn type mismatches into null. Writes
 * pick the typed putter from the runtime type of the value and store one key per call.
 */
package com.eltetor.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesHelper {

    private static String mCacheFlag;

    /**
     * Null until init runs and shared by all callers, so a second init moves every later read and
     * write to the new file.
     */
    private static SharedPreferences userInfo;

    public static void init(Context context, String cacheFlag) {
        mCacheFlag = cacheFlag;
        userInfo = context.getSharedPreferences(cacheFlag, Context.MODE_PRIVATE);
    }

    public static boolean hasUserDefault(String key) {
        return userInfo.contains(key);
    }

    /**
     * Fallbacks used when the key is absent are false, -1, 0L and 0.0f. String and any other class
     * get null.
     */
    public static <T> T getUserDefault(String key, Class<T> clazz) {
        Object temp = null;

        if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
            temp = false;
        } else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
            temp = -1;
        } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
            temp = 0L;
        } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
            temp = 0.0f;
        }

        return getUserDefault(key, clazz, (T) temp);
    }

    /**
     * A stored value of another type, such as an int read as String, throws ClassCastException. A
     * null default for a boxed type fails on unboxing. Both are caught and give null, and an
     * unsupported class also returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getUserDefault(String key, Class<T> clazz, T defaultValue) {
        T result = null;

        try {
            if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
                result = (T) (Boolean) userInfo.getBoolean(key, (Boolean) defaultValue);
            } else if (clazz.equals(String.class)) {
                result = (T) userInfo.getString(key, (String) defaultValue);
            } else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
                result = (T) (Integer) userInfo.getInt(key, (Integer) defaultValue);
            } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
                result = (T) (Long) userInfo.getLong(key, (Long) defaultValue);
            } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
                result = (T) (Float) userInfo.getFloat(key, (Float) defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }


    /**
     * Values of any other type, including null, are ignored without error. Each call opens its own
     * editor, so each write is stored separately.
     */
    public static void setUserDefault(String key, Object value) {
        if (value instanceof Boolean) {
            // apply updates memory at once and writes to disk in the background. commit, used
            // below API 9, writes synchronously.
            if (Build.VERSION.SDK_INT >= 9)
                userInfo.edit().putBoolean(key, (Boolean) value).apply();
            else
                userInfo.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof String) {
            if (Build.VERSION.SDK_INT >= 9)
                userInfo.edit().putString(key, (String) value).apply();
            else
                userInfo.edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            if (Build.VERSION.SDK_INT >= 9)
                userInfo.edit().putInt(key, (Integer) value).apply();
            else
                userInfo.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Long) {
            if (Build.VERSION.SDK_INT >= 9)
                userInfo.edit().putLong(key, (Long) value).apply();
            else
                userInfo.edit().putLong(key, (Long) value).commit();
        } else if (value instanceof Float) {
            if (Build.VERSION.SDK_INT >= 9)
                userInfo.edit().putFloat(key, (Float) value).apply();
            else
                userInfo.edit().putFloat(key, (Float) value).commit();
        }
    }

    /**
     * Unlike hasUserDefault, this returns false instead of throwing when init has not run.
     */
    public static boolean contains(String key) {
        return userInfo != null && userInfo.contains(key);
    }

    public static String getCacheFlag() {
        return mCacheFlag;
    }
}
