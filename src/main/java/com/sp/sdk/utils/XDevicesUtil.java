/*
 * Gathers device facts: the current process name, several independent emulator heuristics from
 * sensors, Build fields and QEMU device files, and a device identifier with fallbacks. Each method
 * stands alone and shares no state.
 */
package com.sp.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * 进程名、模拟器检测与设备标识
 */
public class XDevicesUtil {

    /**
     * 当前进程名，取不到时返回null
     */
    public static String getAppProcessName(Context context) {
        // Finds this process by matching its pid against the running-process list.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, so it is treated the same as no match.
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 没有光线传感器(模拟器通常没有)
     */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts the same as a missing light sensor, so the result is
        // true.
        return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /**
     * Build信息是否像模拟器
     */
    public static boolean isFeatures() {
        // true if any one of these Build checks matches, so a single emulator-like field is
        // enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * 是否存在模拟器(QEMU)特有的设备文件
     */
    public static boolean checkIsNotRealPhone() {
        // true if any of the three paths exists on the device.
        return new File("/dev/qemu_pipe").exists()
                || new File("/dev/socket/qemud").exists()
                || new File("/system/lib/libc_malloc_debug_qemu.so").exists();
    }

    /**
     * 设备IMEI；无权限或取不到时使用ANDROID_ID，仍取不到时返回空串
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        String imei = null;
        // The IMEI is only attempted when READ_PHONE_STATE is granted. Otherwise the method goes
        // straight to the ANDROID_ID fallback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    imei = tm.getDeviceId();
                } catch (SecurityException e) {
                    // Android 10起普通应用不能读取IMEI
                }
            }
        }
        // Both a null and an empty IMEI fall back to ANDROID_ID.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null. Callers get an empty string when neither identifier is available.
        return imei == null ? "" : imei;
    }
}
