/*
 * Shows the msg string extra of each received broadcast as a short toast. Which broadcasts arrive
 * depends on how the receiver is registered, and a missing extra passes null to ToastUtils.
 */
package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.utils.ToastUtils;

/**
 * 接收 "com.sp.msg" 广播,把 extra "msg" 的文字用 Toast 显示出来。
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtils.toastShort(context, intent.getStringExtra("msg"));
    }
}
