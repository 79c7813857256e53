/*
 * Checks runtime permissions and asks only for the ones not yet granted. The answer arrives
 * asynchronously in the Activity's onRequestPermissionsResult under the given requestCode.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已授权返回true，否则发起申请(结果回到Activity的onRequestPermissionsResult)并返回false
 */
public class PermissionUtils {

    public static boolean cheackPermissionAndRequest(Activity activity, String permission, int requestCode) {
        return cheackMorePermissionAndRequest(activity, new String[]{permission}, requestCode);
    }

    public static boolean cheackMorePermissionAndRequest(Activity activity, String[] permissions, int requestCode) {
        // For example, if three permissions are passed and one is already granted, only the other
        // two go into the request. An empty array requests nothing and returns true.
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        // false means a request is pending, not that it was refused. The caller must wait for the
        // result callback.
        return false;
    }
}
