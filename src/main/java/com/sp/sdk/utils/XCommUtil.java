/*
 * Sends the SDK's in-app message broadcast and opens the web page activity. The public overloads
 * all go through startWebView, which fills a fixed set of intent extras.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.activity.SPWebviewActivity;

/**
 * 提示消息广播与网页界面的启动
 */
public class XCommUtil {

    /** 由MsgBroadcastReceiver接收并提示 */
    private static final String ACTION_MSG = "com.sp.msg";

    /**
     * 发送提示消息广播("com.sp.msg", extra "msg")
     */
    public static void sendBroadcast(Context context, String msg) {
        Intent intent = new Intent(ACTION_MSG);
        intent.putExtra("msg", msg);
        // Restricting the broadcast to the app's own package keeps other apps from receiving it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 打开网页，JS接口名为"spsdk"；cls为null时使用SPWebviewActivity
     */
    public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
        // This overload supplies the default tag "spsdk", isLogin false and no post data.
        startWebView(context, cls, title, url, "spsdk", false, null, 0);
    }

    public static void startWebViewActivity(Context context, String title, String url, String tag, Class<?> cls) {
        startWebView(context, cls, title, url, tag, false, null, 0);
    }

    /**
     * @param isLogin 是否为H5登录页
     */
    public static void startWebViewActivity(Context context, String title, String url, String tag,
                                            boolean isLogin, Class<?> cls) {
        startWebView(context, cls, title, url, tag, isLogin, null, 0);
    }

    /**
     * 以POST方式打开网页(网页支付)
     *
     * @param postJson {"data": ...}，页面以 data=值 POST到url
     * @param webType  网页类型
     */
    public static void startWebViewActivity(Context context, String url, String postJson, String tag,
                                            int webType, Class<?> cls) {
        // The title is always empty here. This is the only overload that sets postData and
        // webType.
        startWebView(context, cls, "", url, tag, false, postJson, webType);
    }

    private static void startWebView(Context context, Class<?> cls, String title, String url, String tag,
                                     boolean isLogin, String postData, int webType) {
        // A null cls falls back to SPWebviewActivity.
        Intent intent = new Intent(context, cls == null ? SPWebviewActivity.class : cls);
        if (!(context instanceof Activity)) {
            // A context that is not an Activity, such as the application, has no task to start
            // into. Android requires NEW_TASK there, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("tag", tag);
        intent.putExtra("isLogin", isLogin);
        // postData and webType are only added when postData is non-null. The receiving activity
        // therefore sees no postData extra for plain page loads.
        if (postData != null) {
            intent.putExtra("postData", postData);
            intent.putExtra("webType", webType);
        }
        context.startActivity(intent);
    }
}
