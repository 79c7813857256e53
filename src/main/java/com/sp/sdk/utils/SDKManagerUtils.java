/*
 * Reads a value from the application's manifest meta-data by key.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中application的meta-data
 */
public class SDKManagerUtils {

    /**
     * @return meta-data的值(转为字符串)，没有时返回null
     */
    public static String getMetaValues(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object value = appInfo.metaData.get(key);
                if (value != null) {
                    // Non-string meta-data, such as a number, is returned as its toString text, so
                    // callers always get a String.
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail. If it does, the error is printed
            // and null is returned like a missing key.
            e.printStackTrace();
        }
        return null;
    }
}
