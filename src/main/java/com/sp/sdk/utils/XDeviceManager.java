/*
 * Collects device and app details: telephony identifiers with caller-supplied or random fallbacks,
 * screen size, a formatted timestamp, and installed-package metadata gathered into InstallAppInfo
 * objects. Instance methods read device info through the shared singleton, while the static
 * methods work directly on a Context or PackageManager. The package helpers follow one pattern:
 * they read PackageInfo and ApplicationInfo, copy the label, icon, names, version and install and
 * update times into InstallAppInfo, and set an install flag where a lookup can fail. Failures are
 * caught and turned into empty strings, null, defaults or partial lists instead of being thrown.
 */
package com.sp.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.logic.UrlConfig;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XDeviceManager {

    /**
     * Lazily created shared instance, assigned only inside getInstance.
     */
    private static XDeviceManager deviceManager = null;

    /**
     * 单例模式
     * @return XDeviceManager
     */
    public static XDeviceManager getInstance(){
        // The outer check skips locking once the instance exists; the inner check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if(deviceManager == null){
            synchronized (XDeviceManager.class){
                if(deviceManager == null){
                    deviceManager = new XDeviceManager();
                }
            }
        }
        return deviceManager;
    }


    /**
     * 获取IMEI号，获取不到时返回随机数
     */
    @SuppressLint("HardwareIds")
    public String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        }catch (Exception e){

        }

        // The fallback runs when the lookup throws or returns null or empty. Math.random() in
        // [0,1) is scaled by 1e15 and truncated, giving 0 to 999999999999999; for example 0.5
        // gives "500000000000000". Small draws give fewer than 15 digits, and every call without a
        // real id yields a new value.
        if(TextUtils.isEmpty(imei)){
            double v = Math.random() * 1000000000000000.0;
            long l = (long) v;
            imei = "" + l;
        }
        return imei;
    }

    /**
     * 获取IMEI号
     */
    public String getImei(Context context,String imei) {
        // Unlike the one-argument overload, the passed imei is returned only when no
        // TelephonyManager exists; a present manager's result replaces it even when null or empty,
        // and any exception yields "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        }catch (Exception e){
            imei = "";
        }

        return imei;
    }

    /**
     * 获取SIM卡序列号
     */
    @SuppressLint("MissingPermission")
    public String getSimSerialNumber(Context context,String simSerialNumber) {
        try
        {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The serial replaces the caller's default only when it is non-empty, so an empty read
            // or an exception leaves the default in place.
            if(mTelephonyMgr != null && !TextUtils.isEmpty(mTelephonyMgr.getSimSerialNumber())){
                simSerialNumber = mTelephonyMgr.getSimSerialNumber();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return simSerialNumber;

    }

    /**
     * 获取运营商
     */
    public String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when the telephony service is unavailable; otherwise returns the registered
        // network operator's name, which may itself be empty.
        if (tm == null) {
            return "";
        }
        return tm.getNetworkOperatorName();
    }


    /**
     * 获取分辨率
     */
    public String getResolution(Context context){
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if(dm != null){
            // Width then height in pixels joined by "*", so 1080 and 1920 give "1080*1920"; the
            // order follows the current display metrics.
            return dm.widthPixels+"*"+dm.heightPixels;
        }
        return "";
    }


    @SuppressLint("SimpleDateFormat")
    public String getTime() {
        // Local time as an eight-digit year-month-day, a space, then 24-hour time, using a new
        // formatter on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        return sdf.format(date);
    }


    /**
     * 获取安装的应用信息
     */
    private static InstallAppInfo getAppInfo(@NonNull ApplicationInfo applicationInfo, @NonNull PackageManager packageManager) {
        // Label and icon are loaded through the PackageManager; if getPackageInfo fails, the
        // version and time fields keep InstallAppInfo defaults and the install flag is not
        // touched.
        InstallAppInfo info = new InstallAppInfo();
        info.setAppName(applicationInfo.loadLabel(packageManager).toString());
        info.setIcon(applicationInfo.loadIcon(packageManager));
        info.setPackageName(applicationInfo.packageName);
        info.setApplicationName(applicationInfo.name);

        PackageInfo packageInfo = null;
        try {
            packageInfo =  packageManager.getPackageInfo(applicationInfo.packageName, 0);

        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(packageInfo != null){


            info.setFirstInstallTime(packageInfo.firstInstallTime);
            info.setVersionCode(packageInfo.versionCode);
            info.setVersionName(packageInfo.versionName);
            info.setLastUpdateTime(packageInfo.lastUpdateTime);
        }
        return info;
    }

    /**
     * 查询已安装的应用
     * @param packageManager packageManger
     * @return List
     */
    private static List<InstallAppInfo> queryFilterAppInfo(@NonNull PackageManager packageManager) {
        // 查询所有已经安装的应用程序
        List<ApplicationInfo> listAppcations = packageManager.getInstalledApplications(0);
        // Orders the list by shown label; every installed application is then converted, loading
        // each label and icon, with no filtering.
        Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(packageManager));// 排序
        List<InstallAppInfo> appList = new ArrayList<>(); // 保存查到的AppInfo

        appList.clear();

        for (ApplicationInfo app : listAppcations) {
            appList.add(getAppInfo(app,packageManager));
        }
        return appList;
    }

    /**
     * 判断某个应用是否安装
     */
    public static InstallAppInfo isHasAppInstall(@NonNull Context context, String packageName) {
        InstallAppInfo info = null;
        PackageManager manager = context.getPackageManager();
        // Builds the full converted list, loading every app's label and icon, then scans it
        // linearly; packageName must be non-null because equals is called on it, and entries with
        // empty package names are skipped.
        List<InstallAppInfo> apps = queryFilterAppInfo(manager);
        for (InstallAppInfo packinfo : apps) {
            if (!TextUtils.isEmpty(packinfo.getPackageName())) {
                if (packageName.equals(packinfo.getPackageName())) {
                    info = packinfo;
                    info.setInstall(true);
                    return info;
                }
            }
        }
        // With no match, a fresh object carrying only install=false is returned.
        if (info == null) {
            info = new InstallAppInfo();
            info.setInstall(false);
        }
        return info;
    }

    /**
     * 获取已经安装的应用
     */
    public static InstallAppInfo getInstallAppInfo(@NonNull Context context, String packageName) {
        InstallAppInfo info = new InstallAppInfo();
        try {
            PackageManager packageManager =context.getPackageManager();
            // Looks up one package directly instead of listing all apps; NameNotFoundException
            // leaves every field at its default except install=false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,0);
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            info.setAppName(applicationInfo.loadLabel(packageManager).toString());
            info.setIcon(applicationInfo.loadIcon(packageManager));
            info.setPackageName(applicationInfo.packageName);
            info.setApplicationName(applicationInfo.name);

            info.setFirstInstallTime(packageInfo.firstInstallTime);
            info.setVersionCode(packageInfo.versionCode);
            info.setVersionName(packageInfo.versionName);
            info.setLastUpdateTime(packageInfo.lastUpdateTime);
            info.setInstall(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            info.setInstall(false);
        }

        return info;
    }


    /**
     * 获取应用的名称
     */
    public static String getAppName(Context context){
        // getApplicationInfo returns null on any failure, which this method maps to "".
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        String name = "";
        if(applicationInfo != null){
            name =applicationInfo.loadLabel(context.getPackageManager()).toString();
        }
        return name;
    }

    public static ApplicationInfo getApplicationInfo(Context context){
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA makes the returned info include the manifest meta-data; any exception
            // is swallowed and null is returned.
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        return applicationInfo;
    }

    /**
     * 返回版本名称
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Stays "" only when the lookup of the app's own package fails; versionName itself may
            // still be null.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static List<ResolveInfo> loadApps(PackageManager manager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // Matches activities declaring MAIN with LAUNCHER, so a package with several launcher
        // activities appears once per activity; results are sorted by label.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
        return apps;
    }


    /**
     * 扫描本地APP列表
     *
     * @param pm 包管理器
     * @return 应用列表
     */
    public static List<InstallAppInfo> scanLocalInstallAppList(PackageManager pm){
        InstallAppInfo myAppInfo = null;
        List<InstallAppInfo> infoList = new ArrayList<>();
        try {
            //扫描所有已安装的包
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

            for (int i = 0; i < packageInfoList.size(); i++) {
                //PackageInfo 具有软件包的全局信息。
                myAppInfo = new InstallAppInfo();
                PackageInfo pi = packageInfoList.get(i);

                /**
                 * 软件包的第一次安装时间
                 */
                long firstInstallTime = pi.firstInstallTime;

                /**
                 * 代码版本号
                 */
                int versionCode = pi.versionCode;

                /**
                 * 版本名字
                 */
                String versionName = pi.versionName;


                /**
                 * 最后一次更新的时间
                 */
                long lastUpdateTime = pi.lastUpdateTime;

                //时间格式的转换
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Every package is logged, system ones included, before the filter below;
                // epoch-millisecond times are formatted as yyyy-MM-dd HH:mm:ss.
                LogUtil.e(UrlConfig.logTag,"firstInstallTime="+formatter.format(firstInstallTime)  +",versionCode="+versionCode+",versionName="+versionName+", 最后更新时间="+formatter.format(lastUpdateTime));


                //ApplicationInfo 具有关于一个包的应用程序级信息
                ApplicationInfo appInfo = pi.applicationInfo;

                //应用的Application类名
                String appApkName = appInfo.name;
                //应用包名
                String appPackageName = appInfo.packageName;
                //应用名
                String appName = pm.getApplicationLabel(appInfo).toString();

                LogUtil.e(UrlConfig.logTag,"ApkTool.scanLocalInstallAppList：应用名："+appName+",包名:"+appPackageName);


                // 只保留非系统应用
                if ((packageInfoList.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Reached only when the FLAG_SYSTEM bit is clear in the flags; for kept
                    // entries this package name is later overwritten by the label set below.
                    myAppInfo.setAppName(packageInfoList.get(i).packageName);
                    // Entries whose icon loads as null are dropped, and kept entries load the icon
                    // a second time when it is stored.
                    if (packageInfoList.get(i).applicationInfo.loadIcon(pm) != null) {
                        myAppInfo.setFirstInstallTime(firstInstallTime);
                        myAppInfo.setVersionCode(versionCode);
                        myAppInfo.setVersionName(versionName);
                        myAppInfo.setLastUpdateTime(lastUpdateTime);

                        myAppInfo.setApplicationName(appApkName);
                        myAppInfo.setPackageName(appPackageName);
                        myAppInfo.setAppName(appName);

                        myAppInfo.setIcon(packageInfoList.get(i).applicationInfo.loadIcon(pm));
                        infoList.add(myAppInfo);
                    }
                }
            }
        }catch (Exception e){
            // Any exception ends the scan, and the returned list holds only the apps collected
            // before the failure.
            LogUtil.e(UrlConfig.logTag, "获取手机已安装应用包信息失败");
            return infoList;
        }
        return infoList;
    }
}
