/*
 * Value holder describing one installed application: its name, icon, package, version and install
 * times, plus an install flag. It has no logic, and unset fields keep Java defaults (null, 0 or
 * false).
 */
package com.sp.sdk.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class InstallAppInfo {

    private String appName;
    /**
     * The icon is kept as a live Drawable, so holding many of these objects keeps all their images
     * in memory.
     */
    private Drawable icon;
    private String packageName;
    private String applicationName;
    private long firstInstallTime;
    private int versionCode;
    private String versionName;
    private long lastUpdateTime;
    /**
     * install is set independently of the other fields; a present packageName does not make it
     * true.
     */
    private boolean install;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }
}
