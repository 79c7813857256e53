/*
 * Shows short or long toasts from any thread. Off the main thread, display is posted to the main
 * looper.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示；不在主线程调用时(如JsBridge的JS接口)转到主线程显示
 */
public class ToastUtils {

    public static void toastShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toastShort(Context context, int resId) {
        // The string is resolved on the calling thread before any thread switch.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        // A background thread without a looper has myLooper() null, so it also takes the post
        // branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
