/*
 * Reports the active network's connection state as a numeric code or a type name, both read from
 * the same active NetworkInfo.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class XNetworkUtil {

    /**
     * 当前网络类型
     *
     * @return -1 无网络, 1 WIFI, 2 其它(移动网络等)
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected, for example still connecting, counts as no
        // network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Every connected non-WIFI type, including mobile and ethernet, is reported as 2.
        return 2;
    }

    /**
     * 当前网络类型名称(如 "WIFI"、"MOBILE")，无网络时为空串
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
