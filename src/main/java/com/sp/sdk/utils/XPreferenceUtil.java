/*
 * Stores SDK key-value settings as String or boolean entries in one private SharedPreferences
 * file. Each call looks the file up again from the given context.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的键值存储，全部保存在同一个SharedPreferences文件中。
 */
public class XPreferenceUtil {

    private static final String PREFERENCE_NAME = "sp_sdk_preference";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, String value) {
        // apply() makes the value readable at once and persists it asynchronously.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 读取键值，类型由默认值决定(Boolean或String)
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T defValue) {
        SharedPreferences sp = getSharedPreferences(context);
        // A Boolean default reads the key as a boolean. Any other default, including null, reads
        // it as a String. A key stored as the other type makes SharedPreferences throw
        // ClassCastException.
        if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        }
        // A non-null default that is not a String or Boolean, such as an Integer, fails this cast
        // with ClassCastException.
        return (T) sp.getString(key, (String) defValue);
    }

    /**
     * Same as savePreference with a boolean value.
     */
    public static void setParam(Context context, String key, boolean value) {
        savePreference(context, key, value);
    }
}
