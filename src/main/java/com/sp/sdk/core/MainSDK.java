/*
 * Holds process-wide SDK settings that init loads once. It registers the channel implementation
 * with MainController, starts the X5 WebView core asynchronously, reads two asset property files
 * into static maps and then starts Bugly crash reporting. Other classes read these maps through
 * the static getters, so init must finish before any of them is used. A missing asset file stops
 * init with a RuntimeException.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

public class MainSDK {
    private static Map<String, String> mSdkBaseConfig = null;
    private static Map<String, String> mGameConfig = null;
    /**
     * Set to 1 when the game config's sp_channel value contains "jrtt", otherwise left at 0.
     * MasterAPI checks it to decide whether TeaAgent is initialized and told about pause and
     * resume.
     */
    private static int jrttStatus = 0;
    public static boolean isReview = false;

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    public static int getJrttType() {
        return jrttStatus;
    }

    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static void init(Context context, IChannelAPI channelAPI, boolean isIsReview) {
        isReview = isIsReview;
        // 设置渠道SDK
        MainController.getInstance().setChannelAPI(channelAPI);
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5CoreLoaded) {
                // x5内核初始化完成的回调,为true表示x5内核加载成功
                Log.d("SPSDK", " x5内核加载是否成功 " + isX5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
        // 获取assets基础配置
        mSdkBaseConfig = CommonUtil.getAssetPropConfig(context, "plugin_config.properties");
        // The Bugly setup at the end needs bugly_id from this map, so init stops here rather than
        // carrying on without a base config.
        if (mSdkBaseConfig == null) {
            throw new RuntimeException("文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
        }
        // 获取assets游戏配置
        mGameConfig = CommonUtil.getAssetPropConfig(context, "game_config.properties");
        if (mGameConfig == null) {
            throw new RuntimeException("文件'game_config.properties'未找到,请添加该文件至Assets目录下");
        }
        // 根据渠道设置支持今日头条
        if (mGameConfig.get("sp_channel").contains("jrtt")) {
            jrttStatus = 1;
        }
        // 初始化Bugly
        initBugly(context, mSdkBaseConfig.get("bugly_id"));
    }

    /**
     * 初始化Bugly
     */
    private static void initBugly(Context context, String buglyId) {
        String packageName = context.getPackageName();
        //获取当前进程名
        String processName = XDevicesUtil.getAppProcessName(context);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(packageName);
        strategy.setAppVersion(XDeviceManager.getVersionName(context));
        //设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        //初始化Bugly
        CrashReport.initCrashReport(context, buglyId, false, strategy);
    }
}
